/*
 * Wraps the biometric enrollment layout, whose root is a CoordinatorLayout, and exposes its
 * labels, image views and the enable and skip buttons as typed fields. The inflate overloads build
 * the tree and pass its root to bind. bind looks up each child by ID, throws on the first required
 * one that is absent, and then hands all views to the private constructor. Two views, the scroll
 * view and the form layout, are looked up without any check, so their fields may be null.
 */
package com.sap.cloud.mobile.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sap.cloud.mobile.onboarding.R;

public final class ActivityEnableBiometricBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView biometricscreenFootnote;

  /**
   * Null when the tree has no view with this ID; bind accepts that instead of throwing, so check
   * for null before use.
   */
  @Nullable
  public final ScrollView confirmBiometricScrollView;

  @NonNull
  public final Button enableBiometricButton;

  @NonNull
  public final TextView enableBiometricDetailLabel;

  @NonNull
  public final TextView enableBiometricHeadlineLabel;

  @NonNull
  public final ImageView enableBiometricImageview;

  /**
   * Optional like confirmBiometricScrollView: null when the tree has no view with this ID.
   */
  @Nullable
  public final LinearLayout enbaleBiometricForm;

  @NonNull
  public final ImageView headerLogo;

  @NonNull
  public final Button skipForNowButton;

  /**
   * Only bind calls this, so the non-null fields are always filled, while the two nullable ones
   * receive whatever their lookups returned.
   */
  private ActivityEnableBiometricBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextView biometricscreenFootnote, @Nullable ScrollView confirmBiometricScrollView,
      @NonNull Button enableBiometricButton, @NonNull TextView enableBiometricDetailLabel,
      @NonNull TextView enableBiometricHeadlineLabel, @NonNull ImageView enableBiometricImageview,
      @Nullable LinearLayout enbaleBiometricForm, @NonNull ImageView headerLogo,
      @NonNull Button skipForNowButton) {
    this.rootView = rootView;
    this.biometricscreenFootnote = biometricscreenFootnote;
    this.confirmBiometricScrollView = confirmBiometricScrollView;
    this.enableBiometricButton = enableBiometricButton;
    this.enableBiometricDetailLabel = enableBiometricDetailLabel;
    this.enableBiometricHeadlineLabel = enableBiometricHeadlineLabel;
    this.enableBiometricImageview = enableBiometricImageview;
    this.enbaleBiometricForm = enbaleBiometricForm;
    this.headerLogo = headerLogo;
    this.skipForNowButton = skipForNowButton;
  }

  @NonNull
  @Override
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEnableBiometricBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so the root comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEnableBiometricBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters here; the addView below does the attaching and needs
    // a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_enable_biometric, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEnableBiometricBinding bind(@NonNull View rootView) {
    // Every required child view must be present; otherwise the first missing ID is reported.
    // The scroll view and the form are optional and may be null.
    int id;
    // A break skips the return and falls through to the throw with id still set to the failed
    // lookup; the optional lookups never assign id, so they can never be the one reported.
    missingId: {
      id = R.id.biometricscreen_footnote;
      TextView biometricscreenFootnote = ViewBindings.findChildViewById(rootView, id);
      if (biometricscreenFootnote == null) {
        break missingId;
      }

      // No null check: if this view is missing the variable stays null and the binding is still
      // built.
      ScrollView confirmBiometricScrollView = ViewBindings.findChildViewById(rootView,
          R.id.confirm_biometric_scroll_view);

      id = R.id.enable_biometric_button;
      Button enableBiometricButton = ViewBindings.findChildViewById(rootView, id);
      if (enableBiometricButton == null) {
        break missingId;
      }

      id = R.id.enable_biometric_detail_label;
      TextView enableBiometricDetailLabel = ViewBindings.findChildViewById(rootView, id);
      if (enableBiometricDetailLabel == null) {
        break missingId;
      }

      id = R.id.enable_biometric_headline_label;
      TextView enableBiometricHeadlineLabel = ViewBindings.findChildViewById(rootView, id);
      if (enableBiometricHeadlineLabel == null) {
        break missingId;
      }

      id = R.id.enable_biometric_imageview;
      ImageView enableBiometricImageview = ViewBindings.findChildViewById(rootView, id);
      if (enableBiometricImageview == null) {
        break missingId;
      }

      LinearLayout enbaleBiometricForm = ViewBindings.findChildViewById(rootView,
          R.id.enbale_biometric_form);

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

      // Reached only once every required lookup has returned a view; the cast throws
      // ClassCastException if the root is not a CoordinatorLayout.
      return new ActivityEnableBiometricBinding((CoordinatorLayout) rootView,
          biometricscreenFootnote, confirmBiometricScrollView, enableBiometricButton,
          enableBiometricDetailLabel, enableBiometricHeadlineLabel, enableBiometricImageview,
          enbaleBiometricForm, headerLogo, skipForNowButton);
    }
    // getResourceName converts the failed numeric ID into its full resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
