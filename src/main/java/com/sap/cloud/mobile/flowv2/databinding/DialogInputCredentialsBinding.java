/*
 * Holds a typed reference to the password field of the dialog_input_credentials layout. The field
 * is reached through a root that must be a LinearLayout. The inflate overloads inflate the layout
 * and pass the root to bind. bind throws with the resource name if the password view cannot be
 * found.
 */
package com.sap.cloud.mobile.flowv2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sap.cloud.mobile.flowv2.R;

public final class DialogInputCredentialsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Required. bind never constructs the binding without it.
   */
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

  /**
   * Inflates with no parent and no attaching. The caller must add getRoot() to a view hierarchy.
   */
  @NonNull
  public static DialogInputCredentialsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent supplies layout params to the inflater. It must be non-null when attachToParent is
   * true, because addView is called on it.
   */
  @NonNull
  public static DialogInputCredentialsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_input_credentials, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * id is set before the lookup so that, when the password view is missing, the exception names
   * R.id.password. The cast to LinearLayout happens only after the lookup succeeds.
   */
  @NonNull
  public static DialogInputCredentialsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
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
