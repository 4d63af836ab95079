/*
 * Holds typed references to the views of the screen_activation layout, so callers can reach the
 * email cell, the four buttons, the texts, the scroll view and the two images without looking them
 * up by ID. Either inflate the layout through one of the inflate methods, which then pass the new
 * root to bind, or call bind directly on a view tree that already exists. bind resolves every
 * required child in a fixed order and builds the instance only when all eleven are found. The
 * first one missing ends the search with an exception naming its ID. After construction every
 * field is final and non-null.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sap.cloud.mobile.fiori.formcell.SimplePropertyFormCell;
import com.sap.cloud.mobile.onboarding.R;

public final class ScreenActivationBinding implements ViewBinding {
  /**
   * Root of the layout. bind casts the view it is given to ConstraintLayout, so a layout whose top
   * element is another type fails there with a ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SimplePropertyFormCell activationScreenEmail;

  @NonNull
  public final Button activationscreenButtonChooseDiscovery;

  @NonNull
  public final Button activationscreenButtonChooseQrcodeScan;

  @NonNull
  public final Button activationscreenButtonDiscovery;

  @NonNull
  public final Button activationscreenButtonQrcodeScan;

  /**
   * A nested ConstraintLayout found by ID below the root, distinct from rootView itself.
   */
  @NonNull
  public final ConstraintLayout activationscreenContainer;

  @NonNull
  public final TextView activationscreenInstruction;

  @NonNull
  public final ScrollView activationscreenScrollview;

  @NonNull
  public final TextView activationscreenTitle;

  @NonNull
  public final ImageView headerLogo;

  @NonNull
  public final ImageView illustrationImage;

  /**
   * Private so that instances come only from bind, which has already checked every argument for
   * null.
   */
  private ScreenActivationBinding(@NonNull ConstraintLayout rootView,
      @NonNull SimplePropertyFormCell activationScreenEmail,
      @NonNull Button activationscreenButtonChooseDiscovery,
      @NonNull Button activationscreenButtonChooseQrcodeScan,
      @NonNull Button activationscreenButtonDiscovery, @NonNull Button activationscreenButtonQrcodeScan,
      @NonNull ConstraintLayout activationscreenContainer, @NonNull TextView activationscreenInstruction,
      @NonNull ScrollView activationscreenScrollview, @NonNull TextView activationscreenTitle,
      @NonNull ImageView headerLogo, @NonNull ImageView illustrationImage) {
    this.rootView = rootView;
    this.activationScreenEmail = activationScreenEmail;
    this.activationscreenButtonChooseDiscovery = activationscreenButtonChooseDiscovery;
    this.activationscreenButtonChooseQrcodeScan = activationscreenButtonChooseQrcodeScan;
    this.activationscreenButtonDiscovery = activationscreenButtonDiscovery;
    this.activationscreenButtonQrcodeScan = activationscreenButtonQrcodeScan;
    this.activationscreenContainer = activationscreenContainer;
    this.activationscreenInstruction = activationscreenInstruction;
    this.activationscreenScrollview = activationscreenScrollview;
    this.activationscreenTitle = activationscreenTitle;
    this.headerLogo = headerLogo;
    this.illustrationImage = illustrationImage;
  }

  /**
   * Narrows the ViewBinding return type to ConstraintLayout so callers need no cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no layout parameters from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static ScreenActivationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Uses the parent only so that the root's layout parameters are built for that container, then
   * attaches by hand if asked. When attachToParent is true, parent must not be null, or the
   * addView call throws NullPointerException.
   */
  @NonNull
  public static ScreenActivationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, so this returns the layout's own root
    // rather than the parent, which is what bind needs.
    View root = inflater.inflate(R.layout.screen_activation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScreenActivationBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: any failed lookup breaks out to the error path below. Because id is set
    // before each lookup, it still holds the ID that was not found.
    missingId: {
      id = R.id.activation_screen_email;
      // findChildViewById searches below rootView and returns null when no view has the ID. The
      // result is cast to the declared type on assignment, so a view of another class under this
      // ID throws ClassCastException instead of breaking out.
      SimplePropertyFormCell activationScreenEmail = ViewBindings.findChildViewById(rootView, id);
      if (activationScreenEmail == null) {
        break missingId;
      }

      id = R.id.activationscreen_button_choose_discovery;
      Button activationscreenButtonChooseDiscovery = ViewBindings.findChildViewById(rootView, id);
      if (activationscreenButtonChooseDiscovery == null) {
        break missingId;
      }

      id = R.id.activationscreen_button_choose_qrcode_scan;
      Button activationscreenButtonChooseQrcodeScan = ViewBindings.findChildViewById(rootView, id);
      if (activationscreenButtonChooseQrcodeScan == null) {
        break missingId;
      }

      id = R.id.activationscreen_button_discovery;
      Button activationscreenButtonDiscovery = ViewBindings.findChildViewById(rootView, id);
      if (activationscreenButtonDiscovery == null) {
        break missingId;
      }

      id = R.id.activationscreen_button_qrcode_scan;
      Button activationscreenButtonQrcodeScan = ViewBindings.findChildViewById(rootView, id);
      if (activationscreenButtonQrcodeScan == null) {
        break missingId;
      }

      id = R.id.activationscreen_container;
      ConstraintLayout activationscreenContainer = ViewBindings.findChildViewById(rootView, id);
      if (activationscreenContainer == null) {
        break missingId;
      }

      id = R.id.activationscreen_instruction;
      TextView activationscreenInstruction = ViewBindings.findChildViewById(rootView, id);
      if (activationscreenInstruction == null) {
        break missingId;
      }

      id = R.id.activationscreen_scrollview;
      ScrollView activationscreenScrollview = ViewBindings.findChildViewById(rootView, id);
      if (activationscreenScrollview == null) {
        break missingId;
      }

      id = R.id.activationscreen_title;
      TextView activationscreenTitle = ViewBindings.findChildViewById(rootView, id);
      if (activationscreenTitle == null) {
        break missingId;
      }

      // The checks run in declaration order, so with both header_logo and illustration_image
      // absent the exception names header_logo.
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

      // Reached only when all eleven lookups succeeded; the cast of the root is the last check.
      return new ScreenActivationBinding((ConstraintLayout) rootView, activationScreenEmail,
          activationscreenButtonChooseDiscovery, activationscreenButtonChooseQrcodeScan,
          activationscreenButtonDiscovery, activationscreenButtonQrcodeScan, activationscreenContainer,
          activationscreenInstruction, activationscreenScrollview, activationscreenTitle, headerLogo,
          illustrationImage);
    }
    // getResourceName turns the numeric ID into its full resource name, so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    // The message ends with the resource name of the first missing view, for example one ending in
    // id/header_logo.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
