/*
 * Binds the fragment_flow_start layout, whose FrameLayout root must contain a ProgressBar with the
 * flowStartFragmentProgressbar ID. Both inflate methods build the tree and pass its root to bind,
 * which finds that child and constructs the binding. No public field exposes the root here, so
 * getRoot is the only way to reach it.
 */
package com.sap.cloud.mobile.flowv2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sap.cloud.mobile.flowv2.R;

public final class FragmentFlowStartBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar flowStartFragmentProgressbar;

  private FragmentFlowStartBinding(@NonNull FrameLayout rootView,
      @NonNull ProgressBar flowStartFragmentProgressbar) {
    this.rootView = rootView;
    this.flowStartFragmentProgressbar = flowStartFragmentProgressbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFlowStartBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent, so the caller must add getRoot to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFlowStartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is passed as false so the binding always receives the layout root. Adding it to the
    // parent happens in the next step.
    View root = inflater.inflate(R.layout.fragment_flow_start, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFlowStartBinding bind(@NonNull View rootView) {
    // Leaving the labeled block means a required child view is missing.
    int id;
    missingId: {
      id = R.id.flowStartFragmentProgressbar;
      ProgressBar flowStartFragmentProgressbar = ViewBindings.findChildViewById(rootView, id);
      if (flowStartFragmentProgressbar == null) {
        break missingId;
      }

      // The child lookup runs before this FrameLayout cast, so a missing progress bar is reported
      // by name before a wrong root type could raise ClassCastException.
      return new FragmentFlowStartBinding((FrameLayout) rootView,
          flowStartFragmentProgressbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
