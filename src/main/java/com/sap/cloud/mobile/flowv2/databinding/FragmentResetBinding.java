/*
 * Wraps the fragment_reset layout, exposing its SimpleProgressScreen child and ConstraintLayout
 * root as final fields. Inflation goes through inflate, which hands the new tree to bind. bind
 * finds the progress screen by id and, if it is absent, throws a NullPointerException carrying the
 * id's resource name.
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

public final class FragmentResetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SimpleProgressScreen progressScreenInReset;

  /**
   * Same instance as rootView; bind assigns the cast root to both.
   */
  @NonNull
  public final ConstraintLayout stepReset;

  private FragmentResetBinding(@NonNull ConstraintLayout rootView,
      @NonNull SimpleProgressScreen progressScreenInReset, @NonNull ConstraintLayout stepReset) {
    this.rootView = rootView;
    this.progressScreenInReset = progressScreenInReset;
    this.stepReset = stepReset;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentResetBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the caller must add the returned root to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentResetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_reset, parent, false);
    // A true flag with a null parent fails at addView with NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentResetBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a failed lookup reports its name.
    int id;
    missingId: {
      id = R.id.progressScreenInReset;
      SimpleProgressScreen progressScreenInReset = ViewBindings.findChildViewById(rootView, id);
      if (progressScreenInReset == null) {
        break missingId;
      }

      ConstraintLayout stepReset = (ConstraintLayout) rootView;

      return new FragmentResetBinding((ConstraintLayout) rootView, progressScreenInReset,
          stepReset);
    }
    // The name is resolved only on failure, so the normal path is just the single lookup and the
    // cast.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
