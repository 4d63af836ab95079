/*
 * Binds the fragment_request_notification layout to typed fields: a PrivacyNoticeScreen found by
 * id and the ConstraintLayout root. Callers either use an inflate overload or pass an existing
 * view to bind. Both paths end in bind, which is the only place the child is checked.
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

public final class FragmentRequestNotificationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PrivacyNoticeScreen privacyScreen;

  /**
   * Refers to the root view itself, not to a child; getRoot returns the same instance.
   */
  @NonNull
  public final ConstraintLayout stepNotificationPrivacy;

  private FragmentRequestNotificationBinding(@NonNull ConstraintLayout rootView,
      @NonNull PrivacyNoticeScreen privacyScreen,
      @NonNull ConstraintLayout stepNotificationPrivacy) {
    this.rootView = rootView;
    this.privacyScreen = privacyScreen;
    this.stepNotificationPrivacy = stepNotificationPrivacy;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRequestNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRequestNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and adding the view afterwards lets the root take layout
    // params from parent while attachment stays under the caller's flag.
    View root = inflater.inflate(R.layout.fragment_request_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRequestNotificationBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a failed lookup reports its name.
    int id;
    missingId: {
      // Uses the same privacyScreen id as the camera request layout, so both bindings expose a
      // field of the same name.
      id = R.id.privacyScreen;
      PrivacyNoticeScreen privacyScreen = ViewBindings.findChildViewById(rootView, id);
      if (privacyScreen == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a ConstraintLayout, which bypasses
      // the missing-view message.
      ConstraintLayout stepNotificationPrivacy = (ConstraintLayout) rootView;

      return new FragmentRequestNotificationBinding((ConstraintLayout) rootView, privacyScreen,
          stepNotificationPrivacy);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
