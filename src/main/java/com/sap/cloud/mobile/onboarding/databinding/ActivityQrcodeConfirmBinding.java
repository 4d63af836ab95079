/*
 * Binds the activity_qrcode_confirm layout, in which nine children are required and three are
 * optional. inflate builds the tree and hands the root to bind. bind throws NullPointerException
 * on the first missing required ID. It records null for confirm_content, qr_confirm_form and
 * qr_confirm_scroll_view without failing. Code using those three fields must check them for null,
 * while the other public fields are always set on a returned binding.
 */
package com.sap.cloud.mobile.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sap.cloud.mobile.onboarding.R;

public final class ActivityQrcodeConfirmBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView checkCircle;

  @NonNull
  public final ImageView checkCircleExternal;

  @NonNull
  public final ImageView checkCircleMiddle;

  @NonNull
  public final RelativeLayout checkmark;

  /**
   * May be null, because bind stores whatever the confirm_content lookup returned without checking
   * it.
   */
  @Nullable
  public final RelativeLayout confirmContent;

  @NonNull
  public final ImageView headerLogo;

  @NonNull
  public final Button qrConfirmContinue;

  @NonNull
  public final TextView qrConfirmDetailLabel;

  /**
   * Null when the layout in use has no qr_confirm_form view.
   */
  @Nullable
  public final RelativeLayout qrConfirmForm;

  @NonNull
  public final TextView qrConfirmHeadlineLabel;

  @NonNull
  public final TextView qrConfirmPath;

  /**
   * Null when no qr_confirm_scroll_view view exists under the root.
   */
  @Nullable
  public final ScrollView qrConfirmScrollView;

  /**
   * Private, so bind is the only caller. The three Nullable parameters may arrive as null; the
   * rest have been checked.
   */
  private ActivityQrcodeConfirmBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView checkCircle, @NonNull ImageView checkCircleExternal,
      @NonNull ImageView checkCircleMiddle, @NonNull RelativeLayout checkmark,
      @Nullable RelativeLayout confirmContent, @NonNull ImageView headerLogo,
      @NonNull Button qrConfirmContinue, @NonNull TextView qrConfirmDetailLabel,
      @Nullable RelativeLayout qrConfirmForm, @NonNull TextView qrConfirmHeadlineLabel,
      @NonNull TextView qrConfirmPath, @Nullable ScrollView qrConfirmScrollView) {
    this.rootView = rootView;
    this.checkCircle = checkCircle;
    this.checkCircleExternal = checkCircleExternal;
    this.checkCircleMiddle = checkCircleMiddle;
    this.checkmark = checkmark;
    this.confirmContent = confirmContent;
    this.headerLogo = headerLogo;
    this.qrConfirmContinue = qrConfirmContinue;
    this.qrConfirmDetailLabel = qrConfirmDetailLabel;
    this.qrConfirmForm = qrConfirmForm;
    this.qrConfirmHeadlineLabel = qrConfirmHeadlineLabel;
    this.qrConfirmPath = qrConfirmPath;
    this.qrConfirmScrollView = qrConfirmScrollView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityQrcodeConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityQrcodeConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the layout's own root comes back. attachToParent true therefore
    // needs a non-null parent for the addView call.
    View root = inflater.inflate(R.layout.activity_qrcode_confirm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityQrcodeConfirmBinding bind(@NonNull View rootView) {
    int id;
    // Only required lookups assign id and can break. The optional ones pass their IDs directly and
    // never reach the error path.
    missingId: {
      id = R.id.check_circle;
      ImageView checkCircle = ViewBindings.findChildViewById(rootView, id);
      if (checkCircle == null) {
        break missingId;
      }

      id = R.id.check_circle_external;
      ImageView checkCircleExternal = ViewBindings.findChildViewById(rootView, id);
      if (checkCircleExternal == null) {
        break missingId;
      }

      id = R.id.check_circle_middle;
      ImageView checkCircleMiddle = ViewBindings.findChildViewById(rootView, id);
      if (checkCircleMiddle == null) {
        break missingId;
      }

      id = R.id.checkmark;
      RelativeLayout checkmark = ViewBindings.findChildViewById(rootView, id);
      if (checkmark == null) {
        break missingId;
      }

      // Optional: absent in some layout variants
      RelativeLayout confirmContent = ViewBindings.findChildViewById(rootView, R.id.confirm_content);

      // id is reassigned here because the optional lookup above left it at R.id.checkmark. A
      // missing header_logo therefore reports header_logo, not an earlier ID.
      id = R.id.header_logo;
      ImageView headerLogo = ViewBindings.findChildViewById(rootView, id);
      if (headerLogo == null) {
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

      // Optional: absent in some layout variants
      RelativeLayout qrConfirmForm = ViewBindings.findChildViewById(rootView, R.id.qr_confirm_form);

      // The lookup of qr_confirm_form above did not change id, so this assignment is what lets a
      // missing headline label be named correctly.
      id = R.id.qr_confirm_headline_label;
      TextView qrConfirmHeadlineLabel = ViewBindings.findChildViewById(rootView, id);
      if (qrConfirmHeadlineLabel == null) {
        break missingId;
      }

      id = R.id.qr_confirm_path;
      TextView qrConfirmPath = ViewBindings.findChildViewById(rootView, id);
      if (qrConfirmPath == null) {
        break missingId;
      }

      // Optional: absent in some layout variants
      ScrollView qrConfirmScrollView = ViewBindings.findChildViewById(rootView, R.id.qr_confirm_scroll_view);

      // The three optional references go to the constructor exactly as found, possibly null. The
      // cast requires a ConstraintLayout root.
      return new ActivityQrcodeConfirmBinding((ConstraintLayout) rootView, checkCircle,
          checkCircleExternal, checkCircleMiddle, checkmark, confirmContent, headerLogo,
          qrConfirmContinue, qrConfirmDetailLabel, qrConfirmForm, qrConfirmHeadlineLabel,
          qrConfirmPath, qrConfirmScrollView);
    }
    // The message names the first required view that was missing; optional views can never appear
    // here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
