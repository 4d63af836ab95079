/*
 * Holds typed references to the views of the activity_privacy_notice layout. Five children are
 * required: description, icon, next button, logo and title. Four containers may be absent and are
 * stored as null. The inflate overloads inflate the layout and hand the root to bind, which looks
 * up each child by id and throws if a required one is missing. The root itself is exposed as
 * privacyRoot.
 */
package com.sap.cloud.mobile.flowv2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sap.cloud.mobile.flowv2.R;

public final class ActivityPrivacyNoticeBinding implements ViewBinding {
  /**
   * The view getRoot returns. bind also stores the same object in privacyRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * bind stores whatever the lookup returns, so this is null when the layout in use lacks the
   * view. Callers must check it before use.
   */
  @Nullable
  public final ConstraintLayout launchscreenContainer;

  /**
   * Nullable for the same reason as launchscreenContainer. Its absence never causes bind to fail.
   */
  @Nullable
  public final ScrollView launchscreenScrollview;

  /**
   * Nullable, and its lookup does not update id, so a missing privacy container is never named in
   * the exception.
   */
  @Nullable
  public final ConstraintLayout privacyContainer;

  @NonNull
  public final AppCompatTextView privacyDescription;

  @NonNull
  public final AppCompatImageView privacyIcon;

  @NonNull
  public final Button privacyNextButton;

  /**
   * Not looked up by id. It is the root cast to ConstraintLayout, so it is identical to rootView.
   */
  @NonNull
  public final ConstraintLayout privacyRoot;

  @NonNull
  public final AppCompatImageView privacySapLogo;

  @NonNull
  public final AppCompatTextView privacyTitle;

  /**
   * Looked up last in bind, after every required view has passed, and stored as null when absent.
   */
  @Nullable
  public final ScrollView privacyscreenScrollview;

  private ActivityPrivacyNoticeBinding(@NonNull ConstraintLayout rootView,
      @Nullable ConstraintLayout launchscreenContainer, @Nullable ScrollView launchscreenScrollview,
      @Nullable ConstraintLayout privacyContainer, @NonNull AppCompatTextView privacyDescription,
      @NonNull AppCompatImageView privacyIcon, @NonNull Button privacyNextButton,
      @NonNull ConstraintLayout privacyRoot, @NonNull AppCompatImageView privacySapLogo,
      @NonNull AppCompatTextView privacyTitle, @Nullable ScrollView privacyscreenScrollview) {
    this.rootView = rootView;
    this.launchscreenContainer = launchscreenContainer;
    this.launchscreenScrollview = launchscreenScrollview;
    this.privacyContainer = privacyContainer;
    this.privacyDescription = privacyDescription;
    this.privacyIcon = privacyIcon;
    this.privacyNextButton = privacyNextButton;
    this.privacyRoot = privacyRoot;
    this.privacySapLogo = privacySapLogo;
    this.privacyTitle = privacyTitle;
    this.privacyscreenScrollview = privacyscreenScrollview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching. The caller must add getRoot() to a hierarchy.
   */
  @NonNull
  public static ActivityPrivacyNoticeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent with attach false lets the inflater use parent for layout params, while addView
   * does the attaching. parent must be non-null when attachToParent is true.
   */
  @NonNull
  public static ActivityPrivacyNoticeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_privacy_notice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Only the required lookups assign id before the search, so the optional lookups at the top
   * cannot change which id the exception reports. The required checks run in the order
   * description, icon, next button, logo, title. For example, if the icon and the title are both
   * absent, id is left at R.id.privacy_icon.
   */
  @NonNull
  public static ActivityPrivacyNoticeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A break from any required check skips the return and falls through to build the exception
    // below.
    missingId: {
      // Optional views: absent in some layout variants
      ConstraintLayout launchscreenContainer = ViewBindings.findChildViewById(rootView, R.id.launchscreen_container);

      ScrollView launchscreenScrollview = ViewBindings.findChildViewById(rootView, R.id.launchscreen_scrollview);

      ConstraintLayout privacyContainer = ViewBindings.findChildViewById(rootView, R.id.privacy_container);

      id = R.id.privacy_description;
      AppCompatTextView privacyDescription = ViewBindings.findChildViewById(rootView, id);
      if (privacyDescription == null) {
        break missingId;
      }

      id = R.id.privacy_icon;
      AppCompatImageView privacyIcon = ViewBindings.findChildViewById(rootView, id);
      if (privacyIcon == null) {
        break missingId;
      }

      id = R.id.privacy_next_button;
      Button privacyNextButton = ViewBindings.findChildViewById(rootView, id);
      if (privacyNextButton == null) {
        break missingId;
      }

      // The root is cast only after the first three required checks. A root of the wrong type
      // therefore throws ClassCastException here, and only if those three views were found.
      ConstraintLayout privacyRoot = (ConstraintLayout) rootView;

      id = R.id.privacy_sap_logo;
      AppCompatImageView privacySapLogo = ViewBindings.findChildViewById(rootView, id);
      if (privacySapLogo == null) {
        break missingId;
      }

      id = R.id.privacy_title;
      AppCompatTextView privacyTitle = ViewBindings.findChildViewById(rootView, id);
      if (privacyTitle == null) {
        break missingId;
      }

      ScrollView privacyscreenScrollview = ViewBindings.findChildViewById(rootView, R.id.privacyscreen_scrollview);

      return new ActivityPrivacyNoticeBinding((ConstraintLayout) rootView, launchscreenContainer,
          launchscreenScrollview, privacyContainer, privacyDescription, privacyIcon,
          privacyNextButton, privacyRoot, privacySapLogo, privacyTitle, privacyscreenScrollview);
    }
    // Converts the last id tried into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
