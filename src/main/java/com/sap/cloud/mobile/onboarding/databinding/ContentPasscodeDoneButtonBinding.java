/*
 * Wraps a layout whose root is itself a Button, so the binding holds one view twice: rootView and
 * doneButton are the same object. bind performs no child lookup; it only rejects null and casts.
 */
package com.sap.cloud.mobile.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.sap.cloud.mobile.onboarding.R;

@SuppressWarnings("ALL")
public final class ContentPasscodeDoneButtonBinding implements ViewBinding {
  @NonNull
  private final Button rootView;

  @NonNull
  public final Button doneButton;

  private ContentPasscodeDoneButtonBinding(@NonNull Button rootView, @NonNull Button doneButton) {
    this.rootView = rootView;
    this.doneButton = doneButton;
  }

  @Override
  @NonNull
  public Button getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentPasscodeDoneButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentPasscodeDoneButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.content_passcode_done_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentPasscodeDoneButtonBinding bind(@NonNull View rootView) {
    // This explicit check exists because there is no id lookup here to report a missing view; a
    // root that is not a Button fails instead with ClassCastException at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    Button doneButton = (Button) rootView;

    // The same reference is passed for both fields, so getRoot and doneButton always return one
    // Button.
    return new ContentPasscodeDoneButtonBinding((Button) rootView, doneButton);
  }
}
