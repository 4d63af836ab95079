/*
 * Binds the fragment_eula layout to typed fields: its EulaScreen child and its ConstraintLayout
 * root. Either inflate method builds the tree and hands the root to bind, which also works on a
 * view inflated elsewhere. bind looks up the child by ID, casts the root and constructs the
 * binding, or else throws a NullPointerException naming the absent ID.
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

import com.sap.cloud.mobile.fiori.onboarding.EulaScreen;
import com.sap.cloud.mobile.flowv2.R;

public final class FragmentEulaBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EulaScreen eulaScreen;

  /**
   * Refers to the same view as rootView, since bind reuses the cast root for both.
   */
  @NonNull
  public final ConstraintLayout stepEula;

  private FragmentEulaBinding(@NonNull ConstraintLayout rootView, @NonNull EulaScreen eulaScreen,
      @NonNull ConstraintLayout stepEula) {
    this.rootView = rootView;
    this.eulaScreen = eulaScreen;
    this.stepEula = stepEula;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEulaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEulaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only shapes the root's layout params here. Adding the root to the
    // parent is a separate step, so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_eula, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEulaBinding bind(@NonNull View rootView) {
    // Leaving the labeled block means a required child view is missing.
    int id;
    missingId: {
      // The ID is stored before the lookup so the failure path after the block can name it.
      id = R.id.eulaScreen;
      EulaScreen eulaScreen = ViewBindings.findChildViewById(rootView, id);
      if (eulaScreen == null) {
        break missingId;
      }

      ConstraintLayout stepEula = (ConstraintLayout) rootView;

      return new FragmentEulaBinding((ConstraintLayout) rootView, eulaScreen, stepEula);
    }
    // getResourceName gives the full name in package:type/entry form, ending in id/eulaScreen
    // here, so the message names the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
