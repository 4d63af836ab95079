/*
 * Binds the fragment_mdm_activation layout, giving typed access to its SimpleProgressScreen child
 * and its ConstraintLayout root. The inflate methods create the tree and forward it to bind, which
 * checks for the progressScreenMdm child, casts the root and builds the binding. A missing child
 * ends in a NullPointerException whose message carries the ID's resource name.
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

public final class FragmentMdmActivationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SimpleProgressScreen progressScreenMdm;

  /**
   * Same object as rootView, exposed under a second name; bind passes the one cast root for both.
   */
  @NonNull
  public final ConstraintLayout stepMdm;

  private FragmentMdmActivationBinding(@NonNull ConstraintLayout rootView,
      @NonNull SimpleProgressScreen progressScreenMdm, @NonNull ConstraintLayout stepMdm) {
    this.rootView = rootView;
    this.progressScreenMdm = progressScreenMdm;
    this.stepMdm = stepMdm;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMdmActivationBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach: the caller receives a free-standing root and places it itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMdmActivationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so bind gets the layout root. The optional addView below needs a non-null
    // parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_mdm_activation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMdmActivationBinding bind(@NonNull View rootView) {
    // Leaving the labeled block means a required child view is missing.
    int id;
    missingId: {
      id = R.id.progressScreenMdm;
      SimpleProgressScreen progressScreenMdm = ViewBindings.findChildViewById(rootView, id);
      if (progressScreenMdm == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a ConstraintLayout. This runs only
      // after the child has been found.
      ConstraintLayout stepMdm = (ConstraintLayout) rootView;

      return new FragmentMdmActivationBinding((ConstraintLayout) rootView, progressScreenMdm,
          stepMdm);
    }
    // For this layout the message would end in id/progressScreenMdm, because getResourceName
    // returns the full package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
