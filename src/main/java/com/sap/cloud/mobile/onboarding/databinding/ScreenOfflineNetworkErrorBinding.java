/*
 * Holds typed references to the four views of the screen_offline_network_error layout: an image, a
 * button and two text views. Callers either inflate the layout, which passes the new root to bind,
 * or bind an existing tree directly. bind checks the children in order, stops at the first one
 * missing and throws with its resource name. Otherwise it casts the root to ConstraintLayout and
 * returns the instance.
 */
package com.sap.cloud.mobile.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sap.cloud.mobile.onboarding.R;

public final class ScreenOfflineNetworkErrorBinding implements ViewBinding {
  /**
   * Comes from the cast in bind, so the layout's top element must be a ConstraintLayout or a
   * ClassCastException follows.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView illustrationImage;

  @NonNull
  public final Button offlineNetworkErrorButton;

  @NonNull
  public final TextView offlineNetworkErrorDetails;

  @NonNull
  public final TextView offlineNetworkErrorLabel;

  private ScreenOfflineNetworkErrorBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView illustrationImage, @NonNull Button offlineNetworkErrorButton,
      @NonNull TextView offlineNetworkErrorDetails, @NonNull TextView offlineNetworkErrorLabel) {
    this.rootView = rootView;
    this.illustrationImage = illustrationImage;
    this.offlineNetworkErrorButton = offlineNetworkErrorButton;
    this.offlineNetworkErrorDetails = offlineNetworkErrorDetails;
    this.offlineNetworkErrorLabel = offlineNetworkErrorLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScreenOfflineNetworkErrorBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached and with no parent, so the root carries no layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScreenOfflineNetworkErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the inflater returns the layout root, not the parent; the
    // parent still shapes the root's layout parameters.
    View root = inflater.inflate(R.layout.screen_offline_network_error, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScreenOfflineNetworkErrorBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so a break leaves it holding the ID that was not found.
    // illustration_image is checked first and is the one named if several are absent.
    missingId: {
      id = R.id.illustration_image;
      ImageView illustrationImage = ViewBindings.findChildViewById(rootView, id);
      if (illustrationImage == null) {
        break missingId;
      }

      id = R.id.offline_network_error_button;
      // The lookup result is cast to Button here, so a view of another class under this ID throws
      // ClassCastException.
      Button offlineNetworkErrorButton = ViewBindings.findChildViewById(rootView, id);
      if (offlineNetworkErrorButton == null) {
        break missingId;
      }

      id = R.id.offline_network_error_details;
      TextView offlineNetworkErrorDetails = ViewBindings.findChildViewById(rootView, id);
      if (offlineNetworkErrorDetails == null) {
        break missingId;
      }

      id = R.id.offline_network_error_label;
      TextView offlineNetworkErrorLabel = ViewBindings.findChildViewById(rootView, id);
      if (offlineNetworkErrorLabel == null) {
        break missingId;
      }

      // Only reached once all four lookups returned views.
      return new ScreenOfflineNetworkErrorBinding((ConstraintLayout) rootView, illustrationImage,
          offlineNetworkErrorButton, offlineNetworkErrorDetails, offlineNetworkErrorLabel);
    }
    // Builds the exception message from the resource name of the ID still held in id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
