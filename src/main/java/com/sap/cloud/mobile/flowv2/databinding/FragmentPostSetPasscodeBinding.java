/*
 * Binds the fragment_post_set_passcode layout to typed fields for its SimpleProgressScreen child
 * and its ConstraintLayout root. Each inflate method builds the tree and passes the root to bind,
 * which can also wrap a view inflated elsewhere. bind finds the simpleProgressScreen child, casts
 * the root and constructs the binding, or throws a NullPointerException naming the absent ID.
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

public final class FragmentPostSetPasscodeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SimpleProgressScreen simpleProgressScreen;

  /**
   * Same instance as rootView; bind casts the root once and uses it for both fields.
   */
  @NonNull
  public final ConstraintLayout stepPostSetPasscode;

  private FragmentPostSetPasscodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull SimpleProgressScreen simpleProgressScreen,
      @NonNull ConstraintLayout stepPostSetPasscode) {
    this.rootView = rootView;
    this.simpleProgressScreen = simpleProgressScreen;
    this.stepPostSetPasscode = stepPostSetPasscode;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPostSetPasscodeBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach: the root carries no container layout params until the caller adds
    // it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPostSetPasscodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so bind receives the layout root. addView below needs a non-null parent
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_post_set_passcode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPostSetPasscodeBinding bind(@NonNull View rootView) {
    // Leaving the labeled block means a required child view is missing.
    int id;
    missingId: {
      // Kept in id before the search so the failure path after the labeled block can name it.
      id = R.id.simpleProgressScreen;
      SimpleProgressScreen simpleProgressScreen = ViewBindings.findChildViewById(rootView, id);
      if (simpleProgressScreen == null) {
        break missingId;
      }

      ConstraintLayout stepPostSetPasscode = (ConstraintLayout) rootView;

      return new FragmentPostSetPasscodeBinding((ConstraintLayout) rootView, simpleProgressScreen,
          stepPostSetPasscode);
    }
    // getResourceName expands the numeric ID to a name ending in id/simpleProgressScreen, which is
    // appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
