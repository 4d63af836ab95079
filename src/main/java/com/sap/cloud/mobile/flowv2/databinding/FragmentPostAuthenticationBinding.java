/*
 * Binds the fragment_post_authentication layout: a ConstraintLayout root containing a
 * SimpleProgressScreen with the simpleProgressScreen ID. The inflate methods create the view tree
 * and forward it to bind, which finds that child, casts the root and builds the binding. An absent
 * child ends in a NullPointerException carrying the ID's resource name.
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

import com.sap.cloud.mobile.fiori.onboarding.SimpleProgressScreen;
import com.sap.cloud.mobile.flowv2.R;

public final class FragmentPostAuthenticationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SimpleProgressScreen simpleProgressScreen;

  /**
   * Same object as rootView, under a second name; bind passes the one cast root for both fields.
   */
  @NonNull
  public final ConstraintLayout stepPostAuthentication;

  private FragmentPostAuthenticationBinding(@NonNull ConstraintLayout rootView,
      @NonNull SimpleProgressScreen simpleProgressScreen,
      @NonNull ConstraintLayout stepPostAuthentication) {
    this.rootView = rootView;
    this.simpleProgressScreen = simpleProgressScreen;
    this.stepPostAuthentication = stepPostAuthentication;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPostAuthenticationBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching, so placing the view is left to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPostAuthenticationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so bind gets the layout root. A true attachToParent requires a
    // non-null parent, since addView is called on it.
    View root = inflater.inflate(R.layout.fragment_post_authentication, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPostAuthenticationBinding bind(@NonNull View rootView) {
    // Leaving the labeled block means a required child view is missing.
    int id;
    missingId: {
      // The ID is resolved through this module's R class. The lookup searches from rootView, and
      // the ID is kept for the error path.
      id = R.id.simpleProgressScreen;
      SimpleProgressScreen simpleProgressScreen = ViewBindings.findChildViewById(rootView, id);
      if (simpleProgressScreen == null) {
        break missingId;
      }

      ConstraintLayout stepPostAuthentication = (ConstraintLayout) rootView;

      return new FragmentPostAuthenticationBinding((ConstraintLayout) rootView,
          simpleProgressScreen, stepPostAuthentication);
    }
    // Reached only through the break. getResourceName yields a name ending in
    // id/simpleProgressScreen for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
