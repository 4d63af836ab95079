/*
 * Gives typed access to the fragment_set_pass_code layout: a SetPasscodeScreen child and the
 * ConstraintLayout root. Both inflate overloads route through bind, which finds the passcode
 * screen by id and either returns a binding or throws a NullPointerException naming the missing
 * id.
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

import com.sap.cloud.mobile.fiori.onboarding.SetPasscodeScreen;
import com.sap.cloud.mobile.flowv2.R;

public final class FragmentSetPassCodeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SetPasscodeScreen passCodeScreen;

  /**
   * Not a separate child: bind fills it with the cast root, so it equals rootView.
   */
  @NonNull
  public final ConstraintLayout stepSetPassCode;

  private FragmentSetPassCodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull SetPasscodeScreen passCodeScreen, @NonNull ConstraintLayout stepSetPassCode) {
    this.rootView = rootView;
    this.passCodeScreen = passCodeScreen;
    this.stepSetPassCode = stepSetPassCode;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSetPassCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent nothing is attached and no container layout params apply to the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSetPassCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_set_pass_code, parent, false);
    // Attaching requires parent to be non-null; otherwise addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSetPassCodeBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a failed lookup reports its name.
    int id;
    missingId: {
      id = R.id.passCodeScreen;
      SetPasscodeScreen passCodeScreen = ViewBindings.findChildViewById(rootView, id);
      if (passCodeScreen == null) {
        break missingId;
      }

      // The root cast runs only after the passcode screen is found, so a wrong root type surfaces
      // as ClassCastException, not the missing-view message.
      ConstraintLayout stepSetPassCode = (ConstraintLayout) rootView;

      return new FragmentSetPassCodeBinding((ConstraintLayout) rootView, passCodeScreen,
          stepSetPassCode);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
