/*
 * Gives typed access to the views of the screen_confirm_passcode layout: the passcode cell, the
 * cancel and done buttons with their footer, the header texts and the two images. The inflate
 * methods build the view tree and pass its root to bind, and bind can also be called alone on an
 * existing tree. bind looks up the eight children in a fixed order and stops at the first one
 * absent, reporting its ID. Otherwise it returns an instance whose fields are all non-null.
 */
package com.sap.cloud.mobile.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sap.cloud.mobile.fiori.formcell.SimplePropertyFormCell;
import com.sap.cloud.mobile.onboarding.R;

public final class ScreenConfirmPasscodeBinding implements ViewBinding {
  /**
   * Comes from a cast of the view handed to bind, so the layout's top element must be a
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final SimplePropertyFormCell confirmPasscodeCell;

  @NonNull
  public final LinearLayout confirmPasscodeFooter;

  @NonNull
  public final Button doneButton;

  @NonNull
  public final TextView headerInstructionText;

  @NonNull
  public final ImageView headerLogo;

  @NonNull
  public final TextView headerTitle;

  @NonNull
  public final ImageView illustrationImage;

  /**
   * Private, so every instance passes through the null checks in bind.
   */
  private ScreenConfirmPasscodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button cancelButton, @NonNull SimplePropertyFormCell confirmPasscodeCell,
      @NonNull LinearLayout confirmPasscodeFooter, @NonNull Button doneButton,
      @NonNull TextView headerInstructionText, @NonNull ImageView headerLogo,
      @NonNull TextView headerTitle, @NonNull ImageView illustrationImage) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.confirmPasscodeCell = confirmPasscodeCell;
    this.confirmPasscodeFooter = confirmPasscodeFooter;
    this.doneButton = doneButton;
    this.headerInstructionText = headerInstructionText;
    this.headerLogo = headerLogo;
    this.headerTitle = headerTitle;
    this.illustrationImage = illustrationImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScreenConfirmPasscodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false: no container-specific layout parameters, and
    // nothing attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScreenConfirmPasscodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, so the returned view is the layout root that bind expects.
    // Attaching is done separately below and needs parent to be non-null.
    View root = inflater.inflate(R.layout.screen_confirm_passcode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScreenConfirmPasscodeBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup assigns id first, so breaking out leaves id naming the view that was not found.
    // With cancel_button and done_button both absent, the message names cancel_button because it
    // is checked first.
    missingId: {
      id = R.id.cancel_button;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.confirm_passcode_cell;
      // The found view is cast to the declared type on assignment, so an element with this ID but
      // a different class throws ClassCastException rather than breaking out.
      SimplePropertyFormCell confirmPasscodeCell = ViewBindings.findChildViewById(rootView, id);
      if (confirmPasscodeCell == null) {
        break missingId;
      }

      id = R.id.confirm_passcode_footer;
      LinearLayout confirmPasscodeFooter = ViewBindings.findChildViewById(rootView, id);
      if (confirmPasscodeFooter == null) {
        break missingId;
      }

      id = R.id.done_button;
      Button doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.header_instruction_text;
      TextView headerInstructionText = ViewBindings.findChildViewById(rootView, id);
      if (headerInstructionText == null) {
        break missingId;
      }

      id = R.id.header_logo;
      ImageView headerLogo = ViewBindings.findChildViewById(rootView, id);
      if (headerLogo == null) {
        break missingId;
      }

      id = R.id.header_title;
      TextView headerTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }

      id = R.id.illustration_image;
      ImageView illustrationImage = ViewBindings.findChildViewById(rootView, id);
      if (illustrationImage == null) {
        break missingId;
      }

      // Reached only after all eight lookups returned views; the root cast to ConstraintLayout
      // happens here.
      return new ScreenConfirmPasscodeBinding((ConstraintLayout) rootView, cancelButton,
          confirmPasscodeCell, confirmPasscodeFooter, doneButton, headerInstructionText,
          headerLogo, headerTitle, illustrationImage);
    }
    // Converts the ID to its resource name for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
