/*
 * Binds the three views of the screen_offline_init_sync layout, a description, a label and a
 * progress bar, to final fields. inflate builds the layout and passes the root to bind. bind finds
 * each child by ID, throwing on the first one absent. It keeps the root as a plain View, so any
 * root type is accepted.
 */
package com.sap.cloud.mobile.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sap.cloud.mobile.onboarding.R;

public final class ScreenOfflineInitSyncBinding implements ViewBinding {
  /**
   * Kept as View rather than a specific container, so bind stores it without a cast.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView initOfflineDescription;

  @NonNull
  public final TextView initOfflineLabel;

  @NonNull
  public final ProgressBar initOfflineProgressBar;

  private ScreenOfflineInitSyncBinding(@NonNull View rootView,
      @NonNull TextView initOfflineDescription, @NonNull TextView initOfflineLabel,
      @NonNull ProgressBar initOfflineProgressBar) {
    this.rootView = rootView;
    this.initOfflineDescription = initOfflineDescription;
    this.initOfflineLabel = initOfflineLabel;
    this.initOfflineProgressBar = initOfflineProgressBar;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ScreenOfflineInitSyncBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, leaving the root detached and without container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScreenOfflineInitSyncBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attached by the inflater, so bind gets the layout root. If attachToParent is true,
    // parent must be non-null for addView.
    View root = inflater.inflate(R.layout.screen_offline_init_sync, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScreenOfflineInitSyncBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run description, label, then progress bar. id is assigned before each, so the error
    // path reports the first one that returned null.
    missingId: {
      id = R.id.init_offline_description;
      TextView initOfflineDescription = ViewBindings.findChildViewById(rootView, id);
      if (initOfflineDescription == null) {
        break missingId;
      }

      id = R.id.init_offline_label;
      TextView initOfflineLabel = ViewBindings.findChildViewById(rootView, id);
      if (initOfflineLabel == null) {
        break missingId;
      }

      id = R.id.init_offline_progress_bar;
      // A view with this ID that is not a ProgressBar throws ClassCastException at this
      // assignment.
      ProgressBar initOfflineProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (initOfflineProgressBar == null) {
        break missingId;
      }

      return new ScreenOfflineInitSyncBinding(rootView, initOfflineDescription, initOfflineLabel,
          initOfflineProgressBar);
    }
    // Turns the missing numeric ID into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
