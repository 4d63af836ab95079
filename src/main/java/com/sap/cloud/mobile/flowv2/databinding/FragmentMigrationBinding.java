/*
 * Binds the fragment_migration layout to typed fields for its SimpleProgressScreen child and its
 * ConstraintLayout root. The two inflate methods build the tree and hand the root to bind, which
 * can also wrap an already inflated view. bind looks up progressMigration, casts the root and
 * constructs the binding, or throws a NullPointerException naming the missing ID.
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

public final class FragmentMigrationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SimpleProgressScreen progressMigration;

  /**
   * Holds the same view as rootView; bind reuses the cast root for both.
   */
  @NonNull
  public final ConstraintLayout stepMigration;

  /**
   * Only bind calls this constructor, so both views exist whenever an instance does.
   */
  private FragmentMigrationBinding(@NonNull ConstraintLayout rootView,
      @NonNull SimpleProgressScreen progressMigration, @NonNull ConstraintLayout stepMigration) {
    this.rootView = rootView;
    this.progressMigration = progressMigration;
    this.stepMigration = stepMigration;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMigrationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMigrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false, the returned view is the layout root whether or not a parent is passed. A
    // parent is required only when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_migration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMigrationBinding bind(@NonNull View rootView) {
    // Leaving the labeled block means a required child view is missing.
    int id;
    missingId: {
      // Records the ID before searching so the code after the labeled block can report it.
      id = R.id.progressMigration;
      SimpleProgressScreen progressMigration = ViewBindings.findChildViewById(rootView, id);
      if (progressMigration == null) {
        break missingId;
      }

      ConstraintLayout stepMigration = (ConstraintLayout) rootView;

      return new FragmentMigrationBinding((ConstraintLayout) rootView, progressMigration,
          stepMigration);
    }
    // getResourceName turns the numeric ID into its package:id/progressMigration name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
