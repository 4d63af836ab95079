/*
 * Binds the fingerprint confirmation screen, built from R.layout.activity_confirm_fingerprint
 * under a ConstraintLayout root. bind resolves nine child views in a fixed order, including the
 * error sign image and error label, and every one is required. The first absent ID stops bind with
 * a NullPointerException carrying that ID's resource name. A returned binding therefore always has
 * all fields set. Unlike the biometric screen's binding, the form and scroll view here are
 * required and never null.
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

/**
 * Created only through bind, with every field final and non-null once constructed.
 */
public final class ActivityConfirmFingerprintBinding implements ViewBinding {
  /**
   * bind casts the root to ConstraintLayout, so the layout's top element must be one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView confirmFingerprintDetailLabel;

  /**
   * Required here, so a layout without confirm_fingerprint_form makes bind throw instead of
   * leaving the field null.
   */
  @NonNull
  public final LinearLayout confirmFingerprintForm;

  @NonNull
  public final TextView confirmFingerprintHeadlineLabel;

  @NonNull
  public final ImageView confirmFingerprintImageview;

  @NonNull
  public final ScrollView confirmFingerprintScrollView;

  @NonNull
  public final Button confirmFingerprintTryPasswordButton;

  /**
   * Both error views are required at bind time. Whether they are shown is left to the code that
   * uses this binding.
   */
  @NonNull
  public final ImageView errorSignImage;

  @NonNull
  public final TextView fingerprintErrorLabel;

  @NonNull
  public final ImageView headerLogo;

  private ActivityConfirmFingerprintBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView confirmFingerprintDetailLabel,
      @NonNull LinearLayout confirmFingerprintForm,
      @NonNull TextView confirmFingerprintHeadlineLabel,
      @NonNull ImageView confirmFingerprintImageview,
      @NonNull ScrollView confirmFingerprintScrollView,
      @NonNull Button confirmFingerprintTryPasswordButton, @NonNull ImageView errorSignImage,
      @NonNull TextView fingerprintErrorLabel, @NonNull ImageView headerLogo) {
    this.rootView = rootView;
    this.confirmFingerprintDetailLabel = confirmFingerprintDetailLabel;
    this.confirmFingerprintForm = confirmFingerprintForm;
    this.confirmFingerprintHeadlineLabel = confirmFingerprintHeadlineLabel;
    this.confirmFingerprintImageview = confirmFingerprintImageview;
    this.confirmFingerprintScrollView = confirmFingerprintScrollView;
    this.confirmFingerprintTryPasswordButton = confirmFingerprintTryPasswordButton;
    this.errorSignImage = errorSignImage;
    this.fingerprintErrorLabel = fingerprintErrorLabel;
    this.headerLogo = headerLogo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityConfirmFingerprintBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates a detached tree. The caller attaches getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConfirmFingerprintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, because with true inflate would return the parent instead
    // of the layout root needed by bind.
    View root = inflater.inflate(R.layout.activity_confirm_fingerprint, parent, false);
    // attachToParent true requires a non-null parent, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityConfirmFingerprintBinding bind(@NonNull View rootView) {
    // Set before each lookup and never reset, so on failure it names the view that was not found.
    int id;
    // Any null lookup breaks out of this block to the error path below. Only a full pass reaches
    // the return.
    missingId: {
      id = R.id.confirm_fingerprint_detail_label;
      TextView confirmFingerprintDetailLabel = ViewBindings.findChildViewById(rootView, id);
      if (confirmFingerprintDetailLabel == null) {
        break missingId;
      }

      id = R.id.confirm_fingerprint_form;
      // A view with this ID that is not a LinearLayout throws ClassCastException on assignment
      // instead of reaching the error path.
      LinearLayout confirmFingerprintForm = ViewBindings.findChildViewById(rootView, id);
      if (confirmFingerprintForm == null) {
        break missingId;
      }

      id = R.id.confirm_fingerprint_headline_label;
      TextView confirmFingerprintHeadlineLabel = ViewBindings.findChildViewById(rootView, id);
      if (confirmFingerprintHeadlineLabel == null) {
        break missingId;
      }

      id = R.id.confirm_fingerprint_imageview;
      ImageView confirmFingerprintImageview = ViewBindings.findChildViewById(rootView, id);
      if (confirmFingerprintImageview == null) {
        break missingId;
      }

      id = R.id.confirm_fingerprint_scroll_view;
      ScrollView confirmFingerprintScrollView = ViewBindings.findChildViewById(rootView, id);
      if (confirmFingerprintScrollView == null) {
        break missingId;
      }

      id = R.id.confirm_fingerprint_try_password_button;
      Button confirmFingerprintTryPasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmFingerprintTryPasswordButton == null) {
        break missingId;
      }

      id = R.id.error_sign_image;
      ImageView errorSignImage = ViewBindings.findChildViewById(rootView, id);
      if (errorSignImage == null) {
        break missingId;
      }

      id = R.id.fingerprint_error_label;
      TextView fingerprintErrorLabel = ViewBindings.findChildViewById(rootView, id);
      if (fingerprintErrorLabel == null) {
        break missingId;
      }

      id = R.id.header_logo;
      ImageView headerLogo = ViewBindings.findChildViewById(rootView, id);
      if (headerLogo == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded. The ConstraintLayout cast throws
      // ClassCastException if the root is another class.
      return new ActivityConfirmFingerprintBinding((ConstraintLayout) rootView,
          confirmFingerprintDetailLabel, confirmFingerprintForm, confirmFingerprintHeadlineLabel,
          confirmFingerprintImageview, confirmFingerprintScrollView,
          confirmFingerprintTryPasswordButton, errorSignImage, fingerprintErrorLabel, headerLogo);
    }
    // Example: if error_sign_image is absent, id equals R.id.error_sign_image, and the message
    // ends with its full resource name from getResourceName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
