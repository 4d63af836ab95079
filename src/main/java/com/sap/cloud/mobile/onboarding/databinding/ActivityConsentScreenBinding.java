/*
 * Wraps the consent screen layout so callers reach its header, content and footer views through
 * typed final fields instead of repeated lookups. Callers start with one of the inflate overloads,
 * which build the view tree and hand its root to bind, or they call bind directly on a tree that
 * already exists. bind looks up each child by ID, stops at the first one it cannot find and
 * throws, and otherwise passes every view to the private constructor. The resulting object only
 * holds references that never change after construction, and getRoot returns the tree's top
 * ConstraintLayout.
 */
package com.sap.cloud.mobile.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sap.cloud.mobile.onboarding.R;

public final class ActivityConsentScreenBinding implements ViewBinding {
  /**
   * Top of the tree, returned by getRoot; it must be a ConstraintLayout, since bind casts the
   * supplied root to that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button consentContentAllow;

  @NonNull
  public final AppCompatTextView consentContentBody;

  @NonNull
  public final Button consentContentDeny;

  @NonNull
  public final AppCompatTextView consentContentLearnMore;

  @NonNull
  public final ScrollView consentContentScrollView;

  @NonNull
  public final AppCompatTextView consentContentTitle;

  @NonNull
  public final Button consentFooterNextButton;

  @NonNull
  public final Button consentFooterPrevButton;

  @NonNull
  public final Toolbar consentFooterToolbar;

  @NonNull
  public final AppCompatTextView consentFooterXOfY;

  @NonNull
  public final AppCompatImageView consentHeaderCloseButton;

  @NonNull
  public final Button consentHeaderSkipButton;

  @NonNull
  public final AppCompatTextView consentHeaderTitle;

  @NonNull
  public final Toolbar consentHeaderToolbar;

  /**
   * Not a separate child: bind assigns the root view itself here, so this field and getRoot refer
   * to the same object.
   */
  @NonNull
  public final ConstraintLayout consentMainConstraintLayout;

  @NonNull
  public final AppCompatImageView headerLogo;

  @NonNull
  public final ImageView illustrationImage;

  /**
   * Private, so instances come only from bind, which has already found every argument in the tree;
   * the constructor just stores them.
   */
  private ActivityConsentScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button consentContentAllow, @NonNull AppCompatTextView consentContentBody,
      @NonNull Button consentContentDeny, @NonNull AppCompatTextView consentContentLearnMore,
      @NonNull ScrollView consentContentScrollView,
      @NonNull AppCompatTextView consentContentTitle, @NonNull Button consentFooterNextButton,
      @NonNull Button consentFooterPrevButton, @NonNull Toolbar consentFooterToolbar,
      @NonNull AppCompatTextView consentFooterXOfY,
      @NonNull AppCompatImageView consentHeaderCloseButton,
      @NonNull Button consentHeaderSkipButton, @NonNull AppCompatTextView consentHeaderTitle,
      @NonNull Toolbar consentHeaderToolbar,
      @NonNull ConstraintLayout consentMainConstraintLayout,
      @NonNull AppCompatImageView headerLogo, @NonNull ImageView illustrationImage) {
    this.rootView = rootView;
    this.consentContentAllow = consentContentAllow;
    this.consentContentBody = consentContentBody;
    this.consentContentDeny = consentContentDeny;
    this.consentContentLearnMore = consentContentLearnMore;
    this.consentContentScrollView = consentContentScrollView;
    this.consentContentTitle = consentContentTitle;
    this.consentFooterNextButton = consentFooterNextButton;
    this.consentFooterPrevButton = consentFooterPrevButton;
    this.consentFooterToolbar = consentFooterToolbar;
    this.consentFooterXOfY = consentFooterXOfY;
    this.consentHeaderCloseButton = consentHeaderCloseButton;
    this.consentHeaderSkipButton = consentHeaderSkipButton;
    this.consentHeaderTitle = consentHeaderTitle;
    this.consentHeaderToolbar = consentHeaderToolbar;
    this.consentMainConstraintLayout = consentMainConstraintLayout;
    this.headerLogo = headerLogo;
    this.illustrationImage = illustrationImage;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityConsentScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument overload with a null parent and attachToParent false, so the root
    // comes back detached and without layout parameters taken from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConsentScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never allowed to attach; passing parent still lets it build layout
    // parameters for the root that suit parent's type, and attaching happens separately below.
    View root = inflater.inflate(R.layout.activity_consent_screen, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException; the root is added as parent's last child.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attachment, so if it throws, the root has already been added to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityConsentScreenBinding bind(@NonNull View rootView) {
    // Every required child view must be present; otherwise the first missing ID is reported.
    int id;
    // The labeled block works as a forward jump: each failed lookup breaks out past the return,
    // and id still holds the ID being searched, which the code after the block turns into a name.
    // Lookups run in a fixed order, so if both consent_content_body and header_logo are absent,
    // only consent_content_body is reported.
    missingId: {
      id = R.id.consent_content_allow;
      // findChildViewById searches rootView's children for the ID and returns null when none
      // matches; a view of another class under that ID fails with ClassCastException at this
      // assignment instead.
      Button consentContentAllow = ViewBindings.findChildViewById(rootView, id);
      if (consentContentAllow == null) {
        break missingId;
      }

      id = R.id.consent_content_body;
      AppCompatTextView consentContentBody = ViewBindings.findChildViewById(rootView, id);
      if (consentContentBody == null) {
        break missingId;
      }

      id = R.id.consent_content_deny;
      Button consentContentDeny = ViewBindings.findChildViewById(rootView, id);
      if (consentContentDeny == null) {
        break missingId;
      }

      id = R.id.consent_content_learn_more;
      AppCompatTextView consentContentLearnMore = ViewBindings.findChildViewById(rootView, id);
      if (consentContentLearnMore == null) {
        break missingId;
      }

      id = R.id.consent_content_scroll_view;
      ScrollView consentContentScrollView = ViewBindings.findChildViewById(rootView, id);
      if (consentContentScrollView == null) {
        break missingId;
      }

      id = R.id.consent_content_title;
      AppCompatTextView consentContentTitle = ViewBindings.findChildViewById(rootView, id);
      if (consentContentTitle == null) {
        break missingId;
      }

      id = R.id.consent_footer_next_button;
      Button consentFooterNextButton = ViewBindings.findChildViewById(rootView, id);
      if (consentFooterNextButton == null) {
        break missingId;
      }

      id = R.id.consent_footer_prev_button;
      Button consentFooterPrevButton = ViewBindings.findChildViewById(rootView, id);
      if (consentFooterPrevButton == null) {
        break missingId;
      }

      id = R.id.consent_footer_toolbar;
      Toolbar consentFooterToolbar = ViewBindings.findChildViewById(rootView, id);
      if (consentFooterToolbar == null) {
        break missingId;
      }

      id = R.id.consent_footer_x_of_y;
      AppCompatTextView consentFooterXOfY = ViewBindings.findChildViewById(rootView, id);
      if (consentFooterXOfY == null) {
        break missingId;
      }

      id = R.id.consent_header_close_button;
      AppCompatImageView consentHeaderCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (consentHeaderCloseButton == null) {
        break missingId;
      }

      id = R.id.consent_header_skip_button;
      Button consentHeaderSkipButton = ViewBindings.findChildViewById(rootView, id);
      if (consentHeaderSkipButton == null) {
        break missingId;
      }

      id = R.id.consent_header_title;
      AppCompatTextView consentHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (consentHeaderTitle == null) {
        break missingId;
      }

      id = R.id.consent_header_toolbar;
      Toolbar consentHeaderToolbar = ViewBindings.findChildViewById(rootView, id);
      if (consentHeaderToolbar == null) {
        break missingId;
      }

      // The main layout is the root itself, so there is no lookup and no missing-ID check; the
      // cast throws ClassCastException if the supplied root is not a ConstraintLayout.
      ConstraintLayout consentMainConstraintLayout = (ConstraintLayout) rootView;

      id = R.id.header_logo;
      AppCompatImageView headerLogo = ViewBindings.findChildViewById(rootView, id);
      if (headerLogo == null) {
        break missingId;
      }

      id = R.id.illustration_image;
      ImageView illustrationImage = ViewBindings.findChildViewById(rootView, id);
      if (illustrationImage == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups above returned a view.
      return new ActivityConsentScreenBinding((ConstraintLayout) rootView, consentContentAllow,
          consentContentBody, consentContentDeny, consentContentLearnMore, consentContentScrollView,
          consentContentTitle, consentFooterNextButton, consentFooterPrevButton,
          consentFooterToolbar, consentFooterXOfY, consentHeaderCloseButton,
          consentHeaderSkipButton, consentHeaderTitle, consentHeaderToolbar,
          consentMainConstraintLayout, headerLogo, illustrationImage);
    }
    // Reached only through a break; getResourceName turns the numeric ID into its full
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers of bind and inflate never receive a partly
    // filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
