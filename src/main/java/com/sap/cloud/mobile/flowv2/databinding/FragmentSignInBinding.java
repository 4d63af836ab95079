/*
 * Wraps the fragment_sign_in layout so the sign-in screen, a SignInWithActionBarScreen, and the
 * ConstraintLayout root are available as typed fields. The inflate overloads create the tree and
 * call bind. bind locates signInScreen by id before building the binding, and throws with the id's
 * resource name if it is absent.
 */
package com.sap.cloud.mobile.flowv2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sap.cloud.mobile.fiori.onboarding.SignInWithActionBarScreen;
import com.sap.cloud.mobile.flowv2.R;

public final class FragmentSignInBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SignInWithActionBarScreen signInScreen;

  /**
   * Holds the root itself; bind casts rootView once for this field and once for rootView.
   */
  @NonNull
  public final ConstraintLayout stepSignIn;

  private FragmentSignInBinding(@NonNull ConstraintLayout rootView,
      @NonNull SignInWithActionBarScreen signInScreen, @NonNull ConstraintLayout stepSignIn) {
    this.rootView = rootView;
    this.signInScreen = signInScreen;
    this.stepSignIn = stepSignIn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSignInBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSignInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only informs layout params here. Attaching is left to the flag below and throws
    // NullPointerException if parent is null.
    View root = inflater.inflate(R.layout.fragment_sign_in, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSignInBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a failed lookup reports its name.
    int id;
    missingId: {
      id = R.id.signInScreen;
      SignInWithActionBarScreen signInScreen = ViewBindings.findChildViewById(rootView, id);
      if (signInScreen == null) {
        break missingId;
      }

      // ClassCastException here if the root is not a ConstraintLayout, since the root is cast
      // rather than looked up.
      ConstraintLayout stepSignIn = (ConstraintLayout) rootView;

      return new FragmentSignInBinding((ConstraintLayout) rootView, signInScreen, stepSignIn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
