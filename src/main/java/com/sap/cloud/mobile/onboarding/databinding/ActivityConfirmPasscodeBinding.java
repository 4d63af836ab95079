/*
 * Binds the passcode confirmation screen, built from R.layout.activity_confirm_passcode under a
 * CoordinatorLayout root. bind resolves seven required child views and throws a
 * NullPointerException naming the first absent ID. The passcode field is kept as a plain View. Any
 * view class with that ID is accepted, and callers must cast it to use type-specific methods.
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

public final class ActivityConfirmPasscodeBinding implements ViewBinding {
  /**
   * bind casts the root to CoordinatorLayout, so the layout's top element must be one.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button doneButton;

  @NonNull
  public final TextView headerInstructionText;

  @NonNull
  public final ImageView headerLogo;

  @NonNull
  public final TextView headerTitle;

  /**
   * A Material Components TextInputLayout. A view of another class with this ID makes bind throw
   * ClassCastException.
   */
  @NonNull
  public final TextInputLayout inputLayout;

  /**
   * Typed as View, so bind accepts any class carrying passcode_field. A later cast to a narrower
   * type throws ClassCastException if the layout uses a different class.
   */
  @NonNull
  public final View passcodeField;

  private ActivityConfirmPasscodeBinding(@NonNull CoordinatorLayout rootView,
      @NonNull Button cancelButton, @NonNull Button doneButton,
      @NonNull TextView headerInstructionText, @NonNull ImageView headerLogo,
      @NonNull TextView headerTitle, @NonNull TextInputLayout inputLayout,
      @NonNull View passcodeField) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.doneButton = doneButton;
    this.headerInstructionText = headerInstructionText;
    this.headerLogo = headerLogo;
    this.headerTitle = headerTitle;
    this.inputLayout = inputLayout;
    this.passcodeField = passcodeField;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityConfirmPasscodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConfirmPasscodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so that bind receives the layout root rather than the parent.
    View root = inflater.inflate(R.layout.activity_confirm_passcode, parent, false);
    // attachToParent true with a null parent throws a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityConfirmPasscodeBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so after a break it holds the ID that was not found.
    int id;
    missingId: {
      id = R.id.cancel_button;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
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

      id = R.id.inputLayout;
      TextInputLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputLayout == null) {
        break missingId;
      }

      id = R.id.passcode_field;
      // Because the local is a plain View, this check fails only when no view has the ID, never
      // because of the view's class.
      View passcodeField = ViewBindings.findChildViewById(rootView, id);
      if (passcodeField == null) {
        break missingId;
      }

      // Runs only after all seven lookups succeed. A root that is not a CoordinatorLayout throws
      // ClassCastException here.
      return new ActivityConfirmPasscodeBinding((CoordinatorLayout) rootView, cancelButton,
          doneButton, headerInstructionText, headerLogo, headerTitle, inputLayout, passcodeField);
    }
    // Example: if done_button is absent, id was just set to R.id.done_button, so the message names
    // it, not the cancel button found before it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
