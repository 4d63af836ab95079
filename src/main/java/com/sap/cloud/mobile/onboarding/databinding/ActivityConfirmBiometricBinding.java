/*
 * Binds the biometric confirmation screen, whose layout root is a CoordinatorLayout. bind resolves
 * nine child views. Seven are required and end bind with a NullPointerException naming the first
 * absent ID. confirm_biometric_form and confirm_biometric_scroll_view may be absent and are then
 * stored as null. Callers must null-check those two fields but can use the other seven directly.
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

public final class ActivityConfirmBiometricBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView biometricscreenFootnote;

  @NonNull
  public final Button confirmBiometricButton;

  @NonNull
  public final TextView confirmBiometricDetailLabel;

  /**
   * Null when the inflated layout has no view with this ID, so check it before use.
   */
  @Nullable
  public final LinearLayout confirmBiometricForm;

  @NonNull
  public final TextView confirmBiometricHeadlineLabel;

  @NonNull
  public final ImageView confirmBiometricImageview;

  /**
   * Null under the same condition as confirmBiometricForm, and it needs the same check.
   */
  @Nullable
  public final ScrollView confirmBiometricScrollView;

  @NonNull
  public final Button confirmUsePasscodeButton;

  @NonNull
  public final ImageView headerLogo;

  private ActivityConfirmBiometricBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextView biometricscreenFootnote, @NonNull Button confirmBiometricButton,
      @NonNull TextView confirmBiometricDetailLabel, @Nullable LinearLayout confirmBiometricForm,
      @NonNull TextView confirmBiometricHeadlineLabel, @NonNull ImageView confirmBiometricImageview,
      @Nullable ScrollView confirmBiometricScrollView, @NonNull Button confirmUsePasscodeButton,
      @NonNull ImageView headerLogo) {
    this.rootView = rootView;
    this.biometricscreenFootnote = biometricscreenFootnote;
    this.confirmBiometricButton = confirmBiometricButton;
    this.confirmBiometricDetailLabel = confirmBiometricDetailLabel;
    this.confirmBiometricForm = confirmBiometricForm;
    this.confirmBiometricHeadlineLabel = confirmBiometricHeadlineLabel;
    this.confirmBiometricImageview = confirmBiometricImageview;
    this.confirmBiometricScrollView = confirmBiometricScrollView;
    this.confirmUsePasscodeButton = confirmUsePasscodeButton;
    this.headerLogo = headerLogo;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityConfirmBiometricBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConfirmBiometricBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so that bind receives the layout root. Attaching, if requested, happens
    // next.
    View root = inflater.inflate(R.layout.activity_confirm_biometric, parent, false);
    // A true attachToParent with a null parent throws a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityConfirmBiometricBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so a failed required lookup leaves the ID to report
    // in it.
    int id;
    missingId: {
      id = R.id.biometricscreen_footnote;
      TextView biometricscreenFootnote = ViewBindings.findChildViewById(rootView, id);
      if (biometricscreenFootnote == null) {
        break missingId;
      }

      id = R.id.confirm_biometric_button;
      Button confirmBiometricButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmBiometricButton == null) {
        break missingId;
      }

      id = R.id.confirm_biometric_detail_label;
      TextView confirmBiometricDetailLabel = ViewBindings.findChildViewById(rootView, id);
      if (confirmBiometricDetailLabel == null) {
        break missingId;
      }

      // Optional view: not present in every layout variant
      LinearLayout confirmBiometricForm = ViewBindings.findChildViewById(rootView, R.id.confirm_biometric_form);

      // The optional lookup above neither sets id nor checks for null. Its absence therefore never
      // jumps to the error path and never changes which ID a later failure reports.
      id = R.id.confirm_biometric_headline_label;
      TextView confirmBiometricHeadlineLabel = ViewBindings.findChildViewById(rootView, id);
      if (confirmBiometricHeadlineLabel == null) {
        break missingId;
      }

      id = R.id.confirm_biometric_imageview;
      ImageView confirmBiometricImageview = ViewBindings.findChildViewById(rootView, id);
      if (confirmBiometricImageview == null) {
        break missingId;
      }

      // Optional view: not present in every layout variant
      ScrollView confirmBiometricScrollView = ViewBindings.findChildViewById(rootView, R.id.confirm_biometric_scroll_view);

      // As with the form, the optional scroll view lookup just above leaves id pointing at the
      // last required check.
      id = R.id.confirm_use_passcode_button;
      Button confirmUsePasscodeButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmUsePasscodeButton == null) {
        break missingId;
      }

      id = R.id.header_logo;
      ImageView headerLogo = ViewBindings.findChildViewById(rootView, id);
      if (headerLogo == null) {
        break missingId;
      }

      // Optional views are passed through as found, possibly null. The CoordinatorLayout cast
      // throws ClassCastException if the root is another class.
      return new ActivityConfirmBiometricBinding((CoordinatorLayout) rootView,
          biometricscreenFootnote, confirmBiometricButton, confirmBiometricDetailLabel,
          confirmBiometricForm, confirmBiometricHeadlineLabel, confirmBiometricImageview,
          confirmBiometricScrollView, confirmUsePasscodeButton, headerLogo);
    }
    // Example: if header_logo is the first absent required view, id equals R.id.header_logo and
    // the exception message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
