/*
 * Holds typed references to the views of the fragment_del_registration layout, a ConstraintLayout
 * root that contains a SimpleProgressScreen. The root is also exposed as stepDelRegistration. The
 * inflate overloads inflate the layout and hand the root to bind. bind requires the progress
 * screen and throws, naming its id, if the screen cannot be found.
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

public final class FragmentDelRegistrationBinding implements ViewBinding {
  /**
   * The view getRoot returns, identical to stepDelRegistration.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Required. bind constructs the binding only when this view is found.
   */
  @NonNull
  public final SimpleProgressScreen progressDelRegistration;

  /**
   * Not found by id. It is the root cast to ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout stepDelRegistration;

  private FragmentDelRegistrationBinding(@NonNull ConstraintLayout rootView,
      @NonNull SimpleProgressScreen progressDelRegistration,
      @NonNull ConstraintLayout stepDelRegistration) {
    this.rootView = rootView;
    this.progressDelRegistration = progressDelRegistration;
    this.stepDelRegistration = stepDelRegistration;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * No parent and no attaching. The caller must add getRoot() to a hierarchy.
   */
  @NonNull
  public static FragmentDelRegistrationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater receives parent only for layout params. The later addView call means parent must
   * be non-null when attachToParent is true.
   */
  @NonNull
  public static FragmentDelRegistrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_del_registration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * One required lookup, done before the root is cast. A missing progress screen raises a
   * NullPointerException naming R.id.progressDelRegistration, while a root that is not a
   * ConstraintLayout raises ClassCastException only after the lookup has succeeded.
   */
  @NonNull
  public static FragmentDelRegistrationBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.progressDelRegistration;
      SimpleProgressScreen progressDelRegistration = ViewBindings.findChildViewById(rootView, id);
      if (progressDelRegistration == null) {
        break missingId;
      }

      ConstraintLayout stepDelRegistration = (ConstraintLayout) rootView;

      return new FragmentDelRegistrationBinding((ConstraintLayout) rootView,
          progressDelRegistration, stepDelRegistration);
    }
    // Builds the message from the full resource name of the id that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
