/*
 * Holds typed references to the views of the activity_error_fingerprint layout. inflate builds the
 * view tree from that layout and passes its root to bind. bind looks up each required child by ID
 * and returns a binding through the private constructor. A returned binding therefore has every
 * public field set. A missing child makes bind throw before any object exists.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sap.cloud.mobile.onboarding.R;

public final class ActivityErrorFingerprintBinding implements ViewBinding {
  /**
   * Exposed only through getRoot. bind casts the given root to ConstraintLayout, so a root of any
   * other type fails with ClassCastException after all children were found.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView fingerprintErrorDetailLabel;

  @NonNull
  public final LinearLayout fingerprintErrorForm;

  @NonNull
  public final TextView fingerprintErrorHeadlineLabel;

  @NonNull
  public final Button fingerprintErrorResetButton;

  @NonNull
  public final ScrollView fingerprintErrorScrollView;

  @NonNull
  public final ImageView headerLogo;

  /**
   * Private so that bind is the only way in; it stores its arguments without checks because bind
   * has already rejected nulls.
   */
  private ActivityErrorFingerprintBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView fingerprintErrorDetailLabel, @NonNull LinearLayout fingerprintErrorForm,
      @NonNull TextView fingerprintErrorHeadlineLabel, @NonNull Button fingerprintErrorResetButton,
      @NonNull ScrollView fingerprintErrorScrollView, @NonNull ImageView headerLogo) {
    this.rootView = rootView;
    this.fingerprintErrorDetailLabel = fingerprintErrorDetailLabel;
    this.fingerprintErrorForm = fingerprintErrorForm;
    this.fingerprintErrorHeadlineLabel = fingerprintErrorHeadlineLabel;
    this.fingerprintErrorResetButton = fingerprintErrorResetButton;
    this.fingerprintErrorScrollView = fingerprintErrorScrollView;
    this.headerLogo = headerLogo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityErrorFingerprintBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent means the inflated root gets no layout params from a container until it is
    // added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityErrorFingerprintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the call returns the layout's own root rather than the
    // parent; the parent, if any, only supplies layout params. Attaching is done by addView below,
    // so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_error_fingerprint, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityErrorFingerprintBinding bind(@NonNull View rootView) {
    int id;
    // Each step assigns id before its lookup, so breaking out of this labeled block leaves id
    // naming the first missing view. For example, if only fingerprint_error_form is absent, the
    // detail label check passes, the form check breaks, and id is R.id.fingerprint_error_form.
    missingId: {
      id = R.id.fingerprint_error_detail_label;
      TextView fingerprintErrorDetailLabel = ViewBindings.findChildViewById(rootView, id);
      if (fingerprintErrorDetailLabel == null) {
        break missingId;
      }

      id = R.id.fingerprint_error_form;
      LinearLayout fingerprintErrorForm = ViewBindings.findChildViewById(rootView, id);
      if (fingerprintErrorForm == null) {
        break missingId;
      }

      id = R.id.fingerprint_error_headline_label;
      TextView fingerprintErrorHeadlineLabel = ViewBindings.findChildViewById(rootView, id);
      if (fingerprintErrorHeadlineLabel == null) {
        break missingId;
      }

      id = R.id.fingerprint_error_reset_button;
      Button fingerprintErrorResetButton = ViewBindings.findChildViewById(rootView, id);
      if (fingerprintErrorResetButton == null) {
        break missingId;
      }

      id = R.id.fingerprint_error_scroll_view;
      ScrollView fingerprintErrorScrollView = ViewBindings.findChildViewById(rootView, id);
      if (fingerprintErrorScrollView == null) {
        break missingId;
      }

      id = R.id.header_logo;
      ImageView headerLogo = ViewBindings.findChildViewById(rootView, id);
      if (headerLogo == null) {
        break missingId;
      }

      return new ActivityErrorFingerprintBinding((ConstraintLayout) rootView,
          fingerprintErrorDetailLabel, fingerprintErrorForm, fingerprintErrorHeadlineLabel,
          fingerprintErrorResetButton, fingerprintErrorScrollView, headerLogo);
    }
    // Reached only by a break; getResourceName turns the numeric ID into readable text for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
