/*
 * Wraps the dialog_input_credentials layout, a LinearLayout root holding a single password
 * EditText. Inflation creates the views detached from any parent, adds them to the parent only
 * when attachToParent is true, and then relies on bind to locate the password field.
 */
package com.sap.cloud.mobile.foundation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sap.cloud.mobile.foundation.R;

public final class DialogInputCredentialsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText password;

  private DialogInputCredentialsBinding(@NonNull LinearLayout rootView,
      @NonNull EditText password) {
    this.rootView = rootView;
    this.password = password;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogInputCredentialsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogInputCredentialsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false argument keeps the inflater from attaching, so the view is added at most once, by
    // the check below.
    View root = inflater.inflate(R.layout.dialog_input_credentials, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogInputCredentialsBinding bind(@NonNull View rootView) {
    int id;
    // Only one view is required, so the block has a single lookup; if password is not found,
    // control leaves the block and reaches the exception, which reports that id's resource name.
    missingId: {
      id = R.id.password;
      EditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      return new DialogInputCredentialsBinding((LinearLayout) rootView, password);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
