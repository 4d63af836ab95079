/*
 * Wraps the dialog_credentials layout, exposing its root LinearLayout and the username and
 * password EditText fields. inflate builds the view tree detached, attaches it only when
 * attachToParent is true, and then defers to bind, which must resolve both fields before the
 * holder is constructed.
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

public final class DialogCredentialsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText password;

  @NonNull
  public final EditText username;

  private DialogCredentialsBinding(@NonNull LinearLayout rootView, @NonNull EditText password,
      @NonNull EditText username) {
    this.rootView = rootView;
    this.password = password;
    this.username = username;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCredentialsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCredentialsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_credentials, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCredentialsBinding bind(@NonNull View rootView) {
    int id;
    // Fields are looked up in order, password before username, and id is updated before each
    // lookup, so after a break it names the first field not found. For example, if both are
    // missing, the error reports password.
    missingId: {
      id = R.id.password;
      EditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.username;
      EditText username = ViewBindings.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; any other view type raises
      // ClassCastException here.
      return new DialogCredentialsBinding((LinearLayout) rootView, password, username);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
