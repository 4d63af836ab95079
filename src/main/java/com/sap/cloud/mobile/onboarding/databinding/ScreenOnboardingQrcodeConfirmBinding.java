/*
 * Wraps the screen_onboarding_qrcode_confirm layout, rooted in a ScrollView, exposing its two
 * images, continue button and three text views as final typed fields. inflate creates the view
 * tree and passes the root to bind, and bind can also take an existing tree. bind looks up the six
 * children in order and throws a NullPointerException naming the first one absent. Otherwise it
 * casts the root to ScrollView and returns the instance.
 */
package com.sap.cloud.mobile.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sap.cloud.mobile.onboarding.R;

public final class ScreenOnboardingQrcodeConfirmBinding implements ViewBinding {
  /**
   * Set from the cast in bind; a layout with a different top element throws ClassCastException
   * there.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView headerLogo;

  @NonNull
  public final ImageView illustrationImage;

  @NonNull
  public final Button qrConfirmContinue;

  @NonNull
  public final TextView qrConfirmDetailLabel;

  @NonNull
  public final TextView qrConfirmHeadlineLabel;

  @NonNull
  public final TextView qrConfirmPath;

  /**
   * Private, so every instance has passed the null checks in bind.
   */
  private ScreenOnboardingQrcodeConfirmBinding(@NonNull ScrollView rootView,
      @NonNull ImageView headerLogo, @NonNull ImageView illustrationImage,
      @NonNull Button qrConfirmContinue, @NonNull TextView qrConfirmDetailLabel,
      @NonNull TextView qrConfirmHeadlineLabel, @NonNull TextView qrConfirmPath) {
    this.rootView = rootView;
    this.headerLogo = headerLogo;
    this.illustrationImage = illustrationImage;
    this.qrConfirmContinue = qrConfirmContinue;
    this.qrConfirmDetailLabel = qrConfirmDetailLabel;
    this.qrConfirmHeadlineLabel = qrConfirmHeadlineLabel;
    this.qrConfirmPath = qrConfirmPath;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ScreenOnboardingQrcodeConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching: the root is returned detached, with no container layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScreenOnboardingQrcodeConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout root instead of parent, which bind
    // requires. Attaching happens below and needs a non-null parent.
    View root = inflater.inflate(R.layout.screen_onboarding_qrcode_confirm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScreenOnboardingQrcodeConfirmBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each lookup, so the error path after the block reports the ID that
    // failed. header_logo is checked first and is the one named if both images are absent.
    missingId: {
      id = R.id.header_logo;
      ImageView headerLogo = ViewBindings.findChildViewById(rootView, id);
      if (headerLogo == null) {
        break missingId;
      }

      id = R.id.illustration_image;
      ImageView illustrationImage = ViewBindings.findChildViewById(rootView, id);
      if (illustrationImage == null) {
        break missingId;
      }

      id = R.id.qr_confirm_continue;
      Button qrConfirmContinue = ViewBindings.findChildViewById(rootView, id);
      if (qrConfirmContinue == null) {
        break missingId;
      }

      id = R.id.qr_confirm_detail_label;
      TextView qrConfirmDetailLabel = ViewBindings.findChildViewById(rootView, id);
      if (qrConfirmDetailLabel == null) {
        break missingId;
      }

      id = R.id.qr_confirm_headline_label;
      TextView qrConfirmHeadlineLabel = ViewBindings.findChildViewById(rootView, id);
      if (qrConfirmHeadlineLabel == null) {
        break missingId;
      }

      id = R.id.qr_confirm_path;
      // A qr_confirm_path element that is not a TextView throws ClassCastException at this
      // assignment.
      TextView qrConfirmPath = ViewBindings.findChildViewById(rootView, id);
      if (qrConfirmPath == null) {
        break missingId;
      }

      // Only reached after all six children were found.
      return new ScreenOnboardingQrcodeConfirmBinding((ScrollView) rootView, headerLogo,
          illustrationImage, qrConfirmContinue, qrConfirmDetailLabel, qrConfirmHeadlineLabel,
          qrConfirmPath);
    }
    // Resolves the numeric ID to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
