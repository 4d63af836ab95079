/*
 * Binds the fragment_unlock_with_biometric layout, exposing its ConfirmBiometricScreen and
 * ConstraintLayout root as final fields. inflate creates the view tree and hands it to bind. bind
 * resolves biometricScreen by id and, if the lookup returns null, throws a NullPointerException
 * whose message carries that id's resource name.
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

import com.sap.cloud.mobile.fiori.onboarding.ConfirmBiometricScreen;
import com.sap.cloud.mobile.flowv2.R;

public final class FragmentUnlockWithBiometricBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConfirmBiometricScreen biometricScreen;

  /**
   * Refers to the root, the same object held in rootView and returned by getRoot.
   */
  @NonNull
  public final ConstraintLayout stepUnlockWithBiometric;

  private FragmentUnlockWithBiometricBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConfirmBiometricScreen biometricScreen,
      @NonNull ConstraintLayout stepUnlockWithBiometric) {
    this.rootView = rootView;
    this.biometricScreen = biometricScreen;
    this.stepUnlockWithBiometric = stepUnlockWithBiometric;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUnlockWithBiometricBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached root; adding it to a container is left to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUnlockWithBiometricBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_unlock_with_biometric, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true; addView throws
      // NullPointerException otherwise.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUnlockWithBiometricBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a failed lookup reports its name.
    int id;
    missingId: {
      id = R.id.biometricScreen;
      ConfirmBiometricScreen biometricScreen = ViewBindings.findChildViewById(rootView, id);
      if (biometricScreen == null) {
        break missingId;
      }

      // The root is cast, so a root that is not a ConstraintLayout throws ClassCastException
      // rather than reaching the missing-view throw.
      ConstraintLayout stepUnlockWithBiometric = (ConstraintLayout) rootView;

      return new FragmentUnlockWithBiometricBinding((ConstraintLayout) rootView, biometricScreen,
          stepUnlockWithBiometric);
    }
    // Only the biometric screen can be missing, so the message always ends with
    // ":id/biometricScreen" in package:id/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
