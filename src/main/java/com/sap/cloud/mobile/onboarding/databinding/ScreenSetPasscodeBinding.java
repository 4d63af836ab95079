/*
 * Binds the views of the screen_set_passcode layout to typed fields so callers can reach each
 * widget without repeated ID lookups. Either inflate overload builds the layout and passes its
 * root to bind, or a caller can hand bind a root that was inflated elsewhere. bind looks up eight
 * required views in a fixed order and fails on the first one that is absent, so a constructed
 * instance holds only non-null references. getRoot returns the ConstraintLayout that the lookups
 * started from.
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

public final class ScreenSetPasscodeBinding implements ViewBinding {
  /**
   * The view bind was called with, cast to ConstraintLayout; kept private and exposed only through
   * getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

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

  @NonNull
  public final SimplePropertyFormCell setPasscodeCell;

  @NonNull
  public final LinearLayout setPasscodeFooter;

  @NonNull
  public final Button skipButton;

  private ScreenSetPasscodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button doneButton, @NonNull TextView headerInstructionText,
      @NonNull ImageView headerLogo, @NonNull TextView headerTitle,
      @NonNull ImageView illustrationImage, @NonNull SimplePropertyFormCell setPasscodeCell,
      @NonNull LinearLayout setPasscodeFooter, @NonNull Button skipButton) {
    this.rootView = rootView;
    this.doneButton = doneButton;
    this.headerInstructionText = headerInstructionText;
    this.headerLogo = headerLogo;
    this.headerTitle = headerTitle;
    this.illustrationImage = illustrationImage;
    this.setPasscodeCell = setPasscodeCell;
    this.setPasscodeFooter = setPasscodeFooter;
    this.skipButton = skipButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScreenSetPasscodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no container, so the inflated root gets no layout parameters from a parent and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScreenSetPasscodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed only so the inflater can build layout parameters for the root. Attaching is
    // left false here and done below by hand, so root is always the layout's own root view rather
    // than the parent. When attachToParent is true, parent must be non-null, since addView is then
    // called on it.
    View root = inflater.inflate(R.layout.screen_set_passcode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScreenSetPasscodeBinding bind(@NonNull View rootView) {
    // Stops at the first missing view so its ID can be reported.
    int id;
    // Labelled block: any break skips the constructor and lands at the error lines below, with id
    // still holding the ID whose lookup failed. For example, if done_button is found but
    // header_instruction_text is not, id equals R.id.header_instruction_text when the block is
    // left, and the later IDs are never checked.
    missingId: {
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

      id = R.id.set_passcode_cell;
      SimplePropertyFormCell setPasscodeCell = ViewBindings.findChildViewById(rootView, id);
      if (setPasscodeCell == null) {
        break missingId;
      }

      id = R.id.set_passcode_footer;
      LinearLayout setPasscodeFooter = ViewBindings.findChildViewById(rootView, id);
      if (setPasscodeFooter == null) {
        break missingId;
      }

      id = R.id.skip_button;
      Button skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded; the cast throws ClassCastException if the
      // given root is not a ConstraintLayout.
      return new ScreenSetPasscodeBinding((ConstraintLayout) rootView, doneButton,
          headerInstructionText, headerLogo, headerTitle, illustrationImage, setPasscodeCell,
          setPasscodeFooter, skipButton);
    }
    // Turns the numeric ID into its package:type/entry resource name, so the message names the
    // layout ID rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
