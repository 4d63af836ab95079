/*
 * Wraps the fingerprint enrollment layout, a CoordinatorLayout root that holds a headline, detail
 * text, two image views and the enable and skip buttons. An inflate overload builds the tree and
 * hands its root to bind. bind looks up six children by ID in a fixed order and throws on the
 * first one that is absent. Only when all six are found does the private constructor store them as
 * final fields for the caller.
 */
package com.sap.cloud.mobile.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sap.cloud.mobile.onboarding.R;

public final class ActivityEnableFingerprintBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Button enableFingerprintButton;

  @NonNull
  public final TextView enableFingerprintDetailLabel;

  @NonNull
  public final TextView enableFingerprintHeadlineLabel;

  @NonNull
  public final ImageView enableFingerprintImageview;

  @NonNull
  public final ImageView headerLogo;

  @NonNull
  public final Button skipForNowButton;

  /**
   * Private, so every instance comes from bind with all six child views already found.
   */
  private ActivityEnableFingerprintBinding(@NonNull CoordinatorLayout rootView,
      @NonNull Button enableFingerprintButton, @NonNull TextView enableFingerprintDetailLabel,
      @NonNull TextView enableFingerprintHeadlineLabel,
      @NonNull ImageView enableFingerprintImageview, @NonNull ImageView headerLogo,
      @NonNull Button skipForNowButton) {
    this.rootView = rootView;
    this.enableFingerprintButton = enableFingerprintButton;
    this.enableFingerprintDetailLabel = enableFingerprintDetailLabel;
    this.enableFingerprintHeadlineLabel = enableFingerprintHeadlineLabel;
    this.enableFingerprintImageview = enableFingerprintImageview;
    this.headerLogo = headerLogo;
    this.skipForNowButton = skipForNowButton;
  }

  @NonNull
  @Override
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEnableFingerprintBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so the root comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEnableFingerprintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching even when a parent is given; parent only supplies layout
    // parameters, and the addView below needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_enable_fingerprint, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEnableFingerprintBinding bind(@NonNull View rootView) {
    // Every required child view must be present; otherwise the first missing ID is reported.
    int id;
    // id tracks the lookup in progress, and a break leaves it pointing at the absent view; for
    // example, if enable_fingerprint_detail_label is missing, the search stops there and the later
    // IDs are never tried.
    missingId: {
      id = R.id.enable_fingerprint_button;
      Button enableFingerprintButton = ViewBindings.findChildViewById(rootView, id);
      if (enableFingerprintButton == null) {
        break missingId;
      }

      id = R.id.enable_fingerprint_detail_label;
      TextView enableFingerprintDetailLabel = ViewBindings.findChildViewById(rootView, id);
      if (enableFingerprintDetailLabel == null) {
        break missingId;
      }

      id = R.id.enable_fingerprint_headline_label;
      TextView enableFingerprintHeadlineLabel = ViewBindings.findChildViewById(rootView, id);
      if (enableFingerprintHeadlineLabel == null) {
        break missingId;
      }

      id = R.id.enable_fingerprint_imageview;
      ImageView enableFingerprintImageview = ViewBindings.findChildViewById(rootView, id);
      if (enableFingerprintImageview == null) {
        break missingId;
      }

      id = R.id.header_logo;
      ImageView headerLogo = ViewBindings.findChildViewById(rootView, id);
      if (headerLogo == null) {
        break missingId;
      }

      id = R.id.skip_for_now_button;
      Button skipForNowButton = ViewBindings.findChildViewById(rootView, id);
      if (skipForNowButton == null) {
        break missingId;
      }

      // The root is cast to CoordinatorLayout, which throws ClassCastException for any other root
      // type.
      return new ActivityEnableFingerprintBinding((CoordinatorLayout) rootView,
          enableFingerprintButton, enableFingerprintDetailLabel, enableFingerprintHeadlineLabel,
          enableFingerprintImageview, headerLogo, skipForNowButton);
    }
    // Turns the numeric ID left by the failed lookup into its resource name, so the message
    // identifies which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
