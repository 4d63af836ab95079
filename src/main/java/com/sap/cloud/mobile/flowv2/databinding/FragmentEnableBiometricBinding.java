/*
 * Wraps the views of the fragment_enable_biometric layout in typed fields so callers skip repeated
 * lookups. Both inflate methods build the view tree and pass its root to bind, which finds the
 * EnableBiometricScreen child, casts the root to CoordinatorLayout and calls the private
 * constructor. If the child is absent, bind throws a NullPointerException naming the missing ID.
 */
package com.sap.cloud.mobile.flowv2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sap.cloud.mobile.fiori.onboarding.EnableBiometricScreen;
import com.sap.cloud.mobile.flowv2.R;

public final class FragmentEnableBiometricBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final EnableBiometricScreen enableBiometricScreen;

  /**
   * Holds the same object as rootView, because bind passes the one cast root for both arguments.
   */
  @NonNull
  public final CoordinatorLayout stepEnableBiometric;

  /**
   * Private, so only bind creates instances, and every instance has passed the child check.
   */
  private FragmentEnableBiometricBinding(@NonNull CoordinatorLayout rootView,
      @NonNull EnableBiometricScreen enableBiometricScreen,
      @NonNull CoordinatorLayout stepEnableBiometric) {
    this.rootView = rootView;
    this.enableBiometricScreen = enableBiometricScreen;
    this.stepEnableBiometric = stepEnableBiometric;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEnableBiometricBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attach, the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEnableBiometricBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so the returned view is the layout root itself. Attaching is
    // done separately below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_enable_biometric, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEnableBiometricBinding bind(@NonNull View rootView) {
    // Leaving the labeled block means a required child view is missing.
    int id;
    missingId: {
      id = R.id.enableBiometricScreen;
      EnableBiometricScreen enableBiometricScreen = ViewBindings.findChildViewById(rootView, id);
      if (enableBiometricScreen == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a CoordinatorLayout.
      CoordinatorLayout stepEnableBiometric = (CoordinatorLayout) rootView;

      return new FragmentEnableBiometricBinding((CoordinatorLayout) rootView, enableBiometricScreen,
          stepEnableBiometric);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
