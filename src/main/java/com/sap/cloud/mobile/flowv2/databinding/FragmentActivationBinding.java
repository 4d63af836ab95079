/*
 * Holds typed references to the views of the fragment_activation layout, which is an
 * ActivationScreen inside a FrameLayout root. The root is also exposed as stepActivation. The
 * inflate overloads inflate the layout and pass the root to bind. bind requires the
 * ActivationScreen child and throws, naming its id, when it is absent.
 */
package com.sap.cloud.mobile.flowv2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sap.cloud.mobile.fiori.onboarding.ActivationScreen;
import com.sap.cloud.mobile.flowv2.R;

public final class FragmentActivationBinding implements ViewBinding {
  /**
   * The view getRoot returns. It is the same object bind stores in stepActivation.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ActivationScreen activationScreen;

  /**
   * Not found by id. It is the root cast to FrameLayout, so it always equals rootView.
   */
  @NonNull
  public final FrameLayout stepActivation;

  private FragmentActivationBinding(@NonNull FrameLayout rootView,
      @NonNull ActivationScreen activationScreen, @NonNull FrameLayout stepActivation) {
    this.rootView = rootView;
    this.activationScreen = activationScreen;
    this.stepActivation = stepActivation;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Creates the binding with no parent and no attaching. The caller places getRoot() into a
   * hierarchy.
   */
  @NonNull
  public static FragmentActivationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is given parent only for layout params. Attaching happens through addView, so
   * parent must be non-null when attachToParent is true.
   */
  @NonNull
  public static FragmentActivationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_activation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The child lookup runs before the root is cast. A missing activationScreen is therefore
   * reported as a NullPointerException naming R.id.activationScreen, even if the root is not a
   * FrameLayout.
   */
  @NonNull
  public static FragmentActivationBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.activationScreen;
      ActivationScreen activationScreen = ViewBindings.findChildViewById(rootView, id);
      if (activationScreen == null) {
        break missingId;
      }

      FrameLayout stepActivation = (FrameLayout) rootView;

      return new FragmentActivationBinding((FrameLayout) rootView, activationScreen, stepActivation);
    }
    // Turns the missing id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
