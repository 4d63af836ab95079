/*
 * Gives typed access to the fragment_request_camera layout, whose single required child is a
 * PrivacyNoticeScreen inside a ConstraintLayout root. inflate builds the view tree and delegates
 * to bind, which resolves privacyScreen by id and throws with its resource name if the layout
 * lacks it.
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

import com.sap.cloud.mobile.flowv2.R;
import com.sap.cloud.mobile.flowv2.model.PrivacyNoticeScreen;

public final class FragmentRequestCameraBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PrivacyNoticeScreen privacyScreen;

  /**
   * Same object as rootView, since bind casts the root for both.
   */
  @NonNull
  public final ConstraintLayout stepCameraPrivacy;

  private FragmentRequestCameraBinding(@NonNull ConstraintLayout rootView,
      @NonNull PrivacyNoticeScreen privacyScreen, @NonNull ConstraintLayout stepCameraPrivacy) {
    this.rootView = rootView;
    this.privacyScreen = privacyScreen;
    this.stepCameraPrivacy = stepCameraPrivacy;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRequestCameraBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root is inflated detached and without layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRequestCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_request_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRequestCameraBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a failed lookup reports its name.
    int id;
    missingId: {
      id = R.id.privacyScreen;
      PrivacyNoticeScreen privacyScreen = ViewBindings.findChildViewById(rootView, id);
      if (privacyScreen == null) {
        break missingId;
      }

      // A root of another type throws ClassCastException here, after the child lookup has
      // succeeded.
      ConstraintLayout stepCameraPrivacy = (ConstraintLayout) rootView;

      return new FragmentRequestCameraBinding((ConstraintLayout) rootView, privacyScreen,
          stepCameraPrivacy);
    }
    // Only reachable when privacyScreen is missing, so the message always names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
