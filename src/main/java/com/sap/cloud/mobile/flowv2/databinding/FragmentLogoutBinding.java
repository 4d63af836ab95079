/*
 * Binds the fragment_logout layout: a ConstraintLayout root holding a SimpleProgressScreen with
 * the progressLogout ID. The inflate methods create the tree and forward it to bind, which checks
 * for that child, casts the root and builds the binding. When the child is missing, bind throws a
 * NullPointerException with the resource name of its ID.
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

public final class FragmentLogoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SimpleProgressScreen progressLogout;

  /**
   * Same instance as rootView. bind casts the root once and passes it for both fields.
   */
  @NonNull
  public final ConstraintLayout stepLogout;

  private FragmentLogoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull SimpleProgressScreen progressLogout, @NonNull ConstraintLayout stepLogout) {
    this.rootView = rootView;
    this.progressLogout = progressLogout;
    this.stepLogout = stepLogout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLogoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLogoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the binding's root is the inflated layout root. When attachToParent is
    // true, parent must not be null, since addView is called on it.
    View root = inflater.inflate(R.layout.fragment_logout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLogoutBinding bind(@NonNull View rootView) {
    // Leaving the labeled block means a required child view is missing.
    int id;
    missingId: {
      id = R.id.progressLogout;
      // The lookup starts at rootView. A view with this ID that is not a SimpleProgressScreen
      // would fail in the assignment.
      SimpleProgressScreen progressLogout = ViewBindings.findChildViewById(rootView, id);
      if (progressLogout == null) {
        break missingId;
      }

      ConstraintLayout stepLogout = (ConstraintLayout) rootView;

      return new FragmentLogoutBinding((ConstraintLayout) rootView, progressLogout, stepLogout);
    }
    // Reached only through the break above. The label and this String share the name missingId
    // without clashing, since Java keeps labels and variables in separate namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
