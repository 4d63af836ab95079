/*
 * Binds the activity_set_passcode layout, whose root is a CoordinatorLayout. inflate builds the
 * tree and hands its root to bind. bind looks up seven children: the done and skip buttons, the
 * header texts and logo, a Material TextInputLayout and the passcode field. It throws
 * NullPointerException naming the first absent ID.
 */
package com.sap.cloud.mobile.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.sap.cloud.mobile.onboarding.R;

public final class ActivitySetPasscodeBinding implements ViewBinding {
  /**
   * bind casts the root to CoordinatorLayout, so a view tree with any other root type throws
   * ClassCastException.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Button doneButton;

  @NonNull
  public final TextView headerInstructionText;

  @NonNull
  public final ImageView headerLogo;

  @NonNull
  public final TextView headerTitle;

  @NonNull
  public final TextInputLayout inputLayout;

  /**
   * Kept as a plain View; callers must cast it to the concrete widget type before using
   * type-specific methods.
   */
  @NonNull
  public final View passcodeField;

  @NonNull
  public final Button skipButton;

  /**
   * Reached only from bind once all seven lookups returned non-null views.
   */
  private ActivitySetPasscodeBinding(@NonNull CoordinatorLayout rootView,
      @NonNull Button doneButton, @NonNull TextView headerInstructionText,
      @NonNull ImageView headerLogo, @NonNull TextView headerTitle,
      @NonNull TextInputLayout inputLayout, @NonNull View passcodeField,
      @NonNull Button skipButton) {
    this.rootView = rootView;
    this.doneButton = doneButton;
    this.headerInstructionText = headerInstructionText;
    this.headerLogo = headerLogo;
    this.headerTitle = headerTitle;
    this.inputLayout = inputLayout;
    this.passcodeField = passcodeField;
    this.skipButton = skipButton;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySetPasscodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySetPasscodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing attachToRoot false returns the layout's root even when a parent is given. Attachment
    // is then a separate addView that needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_set_passcode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySetPasscodeBinding bind(@NonNull View rootView) {
    int id;
    // Lookups follow field order with id set first each time. If both inputLayout and skip_button
    // are missing, the break at inputLayout means the message names inputLayout.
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

      id = R.id.inputLayout;
      TextInputLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputLayout == null) {
        break missingId;
      }

      id = R.id.passcode_field;
      // Looked up as View, so any widget type under passcode_field satisfies this check.
      View passcodeField = ViewBindings.findChildViewById(rootView, id);
      if (passcodeField == null) {
        break missingId;
      }

      id = R.id.skip_button;
      Button skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      // All seven children were found by this point, so only the root cast can still fail.
      return new ActivitySetPasscodeBinding((CoordinatorLayout) rootView, doneButton,
          headerInstructionText, headerLogo, headerTitle, inputLayout, passcodeField, skipButton);
    }
    // Only a break reaches this line; getResourceName gives the ID's readable name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
