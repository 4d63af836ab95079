/*
 * Gives typed access to the fragment_verify_passcode layout: a ConfirmPasscodeScreen child and a
 * CoordinatorLayout root. inflate creates the tree and calls bind. bind looks up the confirm
 * screen by id and either returns the binding or throws a NullPointerException naming that id's
 * resource.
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

import com.sap.cloud.mobile.fiori.onboarding.ConfirmPasscodeScreen;
import com.sap.cloud.mobile.flowv2.R;

public final class FragmentVerifyPasscodeBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ConfirmPasscodeScreen confirmPassCodeScreen;

  /**
   * Same instance as rootView; the root is cast for both.
   */
  @NonNull
  public final CoordinatorLayout stepConfirmPassCode;

  private FragmentVerifyPasscodeBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ConfirmPasscodeScreen confirmPassCodeScreen,
      @NonNull CoordinatorLayout stepConfirmPassCode) {
    this.rootView = rootView;
    this.confirmPassCodeScreen = confirmPassCodeScreen;
    this.stepConfirmPassCode = stepConfirmPassCode;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVerifyPasscodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation: no parent layout params and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVerifyPasscodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_verify_passcode, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVerifyPasscodeBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a failed lookup reports its name.
    int id;
    missingId: {
      id = R.id.confirmPassCodeScreen;
      ConfirmPasscodeScreen confirmPassCodeScreen = ViewBindings.findChildViewById(rootView, id);
      if (confirmPassCodeScreen == null) {
        break missingId;
      }

      // Unlike most layouts in this package, the root here is a CoordinatorLayout; any other root
      // type throws ClassCastException at this cast.
      CoordinatorLayout stepConfirmPassCode = (CoordinatorLayout) rootView;

      return new FragmentVerifyPasscodeBinding((CoordinatorLayout) rootView, confirmPassCodeScreen,
          stepConfirmPassCode);
    }
    // Reached only when the confirm screen is missing, so the message ends with
    // ":id/confirmPassCodeScreen".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
