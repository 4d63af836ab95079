/*
 * Binds the activation screen layout to typed view references. The two inflate methods build the
 * view tree from R.layout.activity_activation and pass its root to bind. bind looks up eleven
 * child views by ID and hands them, with the root, to the private constructor. Every lookup is
 * required, so a binding is either created with all fields set or not created at all. The first
 * absent ID ends bind with a NullPointerException that names that ID.
 */
package com.sap.cloud.mobile.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sap.cloud.mobile.onboarding.R;

/**
 * Instances come only from bind, because the constructor is private, and every field is final and
 * fixed at construction.
 */
public final class ActivityActivationBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot. bind casts the root to ConstraintLayout, so the layout's
   * top element must be one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText activationEmailAddress;

  @NonNull
  public final Button activationscreenButtonChooseDiscovery;

  @NonNull
  public final Button activationscreenButtonChooseQrcodeScan;

  @NonNull
  public final Button activationscreenButtonDiscovery;

  @NonNull
  public final Button activationscreenButtonQrcodeScan;

  @NonNull
  public final ConstraintLayout activationscreenContainer;

  @NonNull
  public final ImageView activationscreenImage;

  @NonNull
  public final TextView activationscreenInstruction;

  @NonNull
  public final ScrollView activationscreenScrollview;

  @NonNull
  public final TextView activationscreenTitle;

  @NonNull
  public final ImageView headerLogo;

  private ActivityActivationBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText activationEmailAddress, @NonNull Button activationscreenButtonChooseDiscovery,
      @NonNull Button activationscreenButtonChooseQrcodeScan,
      @NonNull Button activationscreenButtonDiscovery,
      @NonNull Button activationscreenButtonQrcodeScan,
      @NonNull ConstraintLayout activationscreenContainer, @NonNull ImageView activationscreenImage,
      @NonNull TextView activationscreenInstruction, @NonNull ScrollView activationscreenScrollview,
      @NonNull TextView activationscreenTitle, @NonNull ImageView headerLogo) {
    this.rootView = rootView;
    this.activationEmailAddress = activationEmailAddress;
    this.activationscreenButtonChooseDiscovery = activationscreenButtonChooseDiscovery;
    this.activationscreenButtonChooseQrcodeScan = activationscreenButtonChooseQrcodeScan;
    this.activationscreenButtonDiscovery = activationscreenButtonDiscovery;
    this.activationscreenButtonQrcodeScan = activationscreenButtonQrcodeScan;
    this.activationscreenContainer = activationscreenContainer;
    this.activationscreenImage = activationscreenImage;
    this.activationscreenInstruction = activationscreenInstruction;
    this.activationscreenScrollview = activationscreenScrollview;
    this.activationscreenTitle = activationscreenTitle;
    this.headerLogo = headerLogo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): the tree is created detached, and the caller attaches
   * it, for example with setContentView(binding.getRoot()).
   */
  @NonNull
  public static ActivityActivationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityActivationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, so a given parent only supplies layout parameters
    // for the root. With true, inflate would return the parent instead of the layout root that
    // bind needs. Attaching is done on the next lines.
    View root = inflater.inflate(R.layout.activity_activation, parent, false);
    // Precondition: passing attachToParent true with a null parent throws a NullPointerException
    // at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityActivationBinding bind(@NonNull View rootView) {
    // id is written just before each lookup and then left alone. When a lookup fails and control
    // leaves the block, id still holds the resource ID that was not found.
    int id;
    // The labeled block sends every failed lookup to the single error path after it, and reaching
    // the return inside means all lookups succeeded. The label and the later String share the name
    // missingId, which Java allows because labels have their own namespace.
    missingId: {
      id = R.id.activation_email_address;
      // findChildViewById returns null when no view under rootView has this ID. If a view has the
      // ID but is of another class, the assignment throws ClassCastException instead of taking the
      // error path.
      EditText activationEmailAddress = ViewBindings.findChildViewById(rootView, id);
      if (activationEmailAddress == null) {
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

      id = R.id.activationscreen_image;
      ImageView activationscreenImage = ViewBindings.findChildViewById(rootView, id);
      if (activationscreenImage == null) {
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

      id = R.id.header_logo;
      ImageView headerLogo = ViewBindings.findChildViewById(rootView, id);
      if (headerLogo == null) {
        break missingId;
      }

      // The cast runs only after all eleven lookups succeed. A root that is not a ConstraintLayout
      // throws ClassCastException here.
      return new ActivityActivationBinding((ConstraintLayout) rootView, activationEmailAddress,
          activationscreenButtonChooseDiscovery, activationscreenButtonChooseQrcodeScan,
          activationscreenButtonDiscovery, activationscreenButtonQrcodeScan,
          activationscreenContainer, activationscreenImage, activationscreenInstruction,
          activationscreenScrollview, activationscreenTitle, headerLogo);
    }
    // Example: if every view up to activationscreen_scrollview is found but activationscreen_title
    // is not, id equals R.id.activationscreen_title. getResourceName then turns it into its
    // package:id/activationscreen_title form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Failure is reported as a plain NullPointerException, so code that wants to recover from a
    // mismatched layout must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
