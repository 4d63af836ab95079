/*
 * Binds the fragment_post_restore layout, giving typed access to a SimpleProgressScreen child
 * named restoreSimpleProgresScreen and to the ConstraintLayout root. Both inflate methods build
 * the tree and pass it to bind, which checks for the child, casts the root and constructs the
 * binding. If the child is missing, bind throws a NullPointerException naming the ID.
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

public final class FragmentPostRestoreBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SimpleProgressScreen restoreSimpleProgresScreen;

  /**
   * Holds the same view as rootView, because bind passes one cast root for both.
   */
  @NonNull
  public final ConstraintLayout stepPostRestore;

  /**
   * Private, so every instance comes from bind and holds a child that was found.
   */
  private FragmentPostRestoreBinding(@NonNull ConstraintLayout rootView,
      @NonNull SimpleProgressScreen restoreSimpleProgresScreen,
      @NonNull ConstraintLayout stepPostRestore) {
    this.rootView = rootView;
    this.restoreSimpleProgresScreen = restoreSimpleProgresScreen;
    this.stepPostRestore = stepPostRestore;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPostRestoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPostRestoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the binding always wraps the layout root. Adding it to the parent is a
    // separate step, which requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_post_restore, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPostRestoreBinding bind(@NonNull View rootView) {
    // Leaving the labeled block means a required child view is missing.
    int id;
    missingId: {
      id = R.id.restoreSimpleProgresScreen;
      // Searches from rootView for the ID. The result is null when no such view exists, which the
      // check below turns into a break.
      SimpleProgressScreen restoreSimpleProgresScreen = ViewBindings.findChildViewById(rootView, id);
      if (restoreSimpleProgresScreen == null) {
        break missingId;
      }

      // This cast runs after the child check, so a missing child is reported before a wrong root
      // type could raise ClassCastException.
      ConstraintLayout stepPostRestore = (ConstraintLayout) rootView;

      return new FragmentPostRestoreBinding((ConstraintLayout) rootView,
          restoreSimpleProgresScreen, stepPostRestore);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
