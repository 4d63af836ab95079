/*
 * Binds the fragment_oauth layout, exposing its ProgressBar child and its ConstraintLayout root as
 * typed fields. Both inflate methods build the tree and pass its root to bind, which finds
 * oauthTokenProgressBar, casts the root and constructs the binding. If that child is absent, bind
 * throws a NullPointerException naming the ID.
 */
package com.sap.cloud.mobile.flowv2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sap.cloud.mobile.flowv2.R;

public final class FragmentOauthBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar oauthTokenProgressBar;

  /**
   * The same instance as rootView, passed twice from the single cast in bind.
   */
  @NonNull
  public final ConstraintLayout stepOAuth;

  private FragmentOauthBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar oauthTokenProgressBar, @NonNull ConstraintLayout stepOAuth) {
    this.rootView = rootView;
    this.oauthTokenProgressBar = oauthTokenProgressBar;
    this.stepOAuth = stepOAuth;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOauthBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached tree with no parent layout params; the caller attaches getRoot itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOauthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the binding wraps the layout root. addView below requires a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_oauth, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOauthBinding bind(@NonNull View rootView) {
    // Leaving the labeled block means a required child view is missing.
    int id;
    missingId: {
      id = R.id.oauthTokenProgressBar;
      // A view with this ID that is not a ProgressBar would fail in the assignment rather than
      // returning null.
      ProgressBar oauthTokenProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (oauthTokenProgressBar == null) {
        break missingId;
      }

      // Casts the root only after the child is confirmed. A non-ConstraintLayout root throws
      // ClassCastException here.
      ConstraintLayout stepOAuth = (ConstraintLayout) rootView;

      return new FragmentOauthBinding((ConstraintLayout) rootView, oauthTokenProgressBar, stepOAuth);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
