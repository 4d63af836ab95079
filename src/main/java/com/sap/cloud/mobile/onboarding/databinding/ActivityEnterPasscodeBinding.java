/*
 * Wraps the passcode entry layout: a header title, instruction text and logo, a
 * SimplePropertyFormCell for the passcode, done, second done, reset and skip buttons, and a footer
 * LinearLayout. Callers inflate a new tree or call bind on an existing one. bind checks nine
 * children by ID in order, throws naming the first one absent, and otherwise hands all of them to
 * the private constructor. Every field is non-null and final once construction finishes.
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sap.cloud.mobile.fiori.formcell.SimplePropertyFormCell;
import com.sap.cloud.mobile.onboarding.R;

public final class ActivityEnterPasscodeBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout changePasscodeFooter;

  @NonNull
  public final Button doneButton;

  @NonNull
  public final TextView headerInstructionText;

  @NonNull
  public final ImageView headerLogo;

  @NonNull
  public final TextView headerTitle;

  /**
   * Looked up with this form cell type, so a view of another class under passcode_field makes bind
   * fail with ClassCastException rather than produce a binding.
   */
  @NonNull
  public final SimplePropertyFormCell passcodeField;

  @NonNull
  public final Button resetButton;

  @NonNull
  public final Button secondDoneButton;

  @NonNull
  public final Button skipButton;

  /**
   * Private, so instances exist only after bind has found all nine children.
   */
  private ActivityEnterPasscodeBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout changePasscodeFooter, @NonNull Button doneButton,
      @NonNull TextView headerInstructionText, @NonNull ImageView headerLogo,
      @NonNull TextView headerTitle, @NonNull SimplePropertyFormCell passcodeField,
      @NonNull Button resetButton, @NonNull Button secondDoneButton, @NonNull Button skipButton) {
    this.rootView = rootView;
    this.changePasscodeFooter = changePasscodeFooter;
    this.doneButton = doneButton;
    this.headerInstructionText = headerInstructionText;
    this.headerLogo = headerLogo;
    this.headerTitle = headerTitle;
    this.passcodeField = passcodeField;
    this.resetButton = resetButton;
    this.secondDoneButton = secondDoneButton;
    this.skipButton = skipButton;
  }

  @NonNull
  @Override
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEnterPasscodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so the root comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEnterPasscodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the inflater can build layout parameters for the root; attaching is
    // left to addView below, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_enter_passcode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEnterPasscodeBinding bind(@NonNull View rootView) {
    // Every required child view must be present; otherwise the first missing ID is reported.
    int id;
    // Each break jumps past the return to the throw, and id still holds the ID that was being
    // searched; because the order is fixed, a layout missing both done_button and skip_button
    // reports done_button.
    missingId: {
      id = R.id.change_passcode_footer;
      LinearLayout changePasscodeFooter = ViewBindings.findChildViewById(rootView, id);
      if (changePasscodeFooter == null) {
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

      id = R.id.passcode_field;
      SimplePropertyFormCell passcodeField = ViewBindings.findChildViewById(rootView, id);
      if (passcodeField == null) {
        break missingId;
      }

      id = R.id.reset_button;
      Button resetButton = ViewBindings.findChildViewById(rootView, id);
      if (resetButton == null) {
        break missingId;
      }

      id = R.id.second_done_button;
      Button secondDoneButton = ViewBindings.findChildViewById(rootView, id);
      if (secondDoneButton == null) {
        break missingId;
      }

      id = R.id.skip_button;
      Button skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a CoordinatorLayout; it is reached
      // only when all nine lookups succeeded.
      return new ActivityEnterPasscodeBinding((CoordinatorLayout) rootView, changePasscodeFooter,
          doneButton, headerInstructionText, headerLogo, headerTitle, passcodeField, resetButton,
          secondDoneButton, skipButton);
    }
    // Reached only through a break; the numeric ID is turned into its resource name so the message
    // names the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
