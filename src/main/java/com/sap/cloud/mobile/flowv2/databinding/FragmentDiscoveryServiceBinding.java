/*
 * Holds typed references to the views of the fragment_discovery_service layout, a ConstraintLayout
 * root containing an ActivationScreen reached under the id discoveryScreen. The root is also
 * exposed as stepDiscovery. The inflate overloads inflate the layout and pass the root to bind.
 * bind throws, naming the id, when the screen is missing.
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

import com.sap.cloud.mobile.fiori.onboarding.ActivationScreen;
import com.sap.cloud.mobile.flowv2.R;

public final class FragmentDiscoveryServiceBinding implements ViewBinding {
  /**
   * The view getRoot returns. The same object is stored as stepDiscovery.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as ActivationScreen, the same view class used by the activation fragment binding. It is
   * required by bind.
   */
  @NonNull
  public final ActivationScreen discoveryScreen;

  /**
   * The root cast to ConstraintLayout, not a separately found view.
   */
  @NonNull
  public final ConstraintLayout stepDiscovery;

  private FragmentDiscoveryServiceBinding(@NonNull ConstraintLayout rootView,
      @NonNull ActivationScreen discoveryScreen, @NonNull ConstraintLayout stepDiscovery) {
    this.rootView = rootView;
    this.discoveryScreen = discoveryScreen;
    this.stepDiscovery = stepDiscovery;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching. The caller must add getRoot() to a view hierarchy.
   */
  @NonNull
  public static FragmentDiscoveryServiceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent lets the inflater create layout params. Because attaching is done with addView, parent
   * must be non-null when attachToParent is true.
   */
  @NonNull
  public static FragmentDiscoveryServiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_discovery_service, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The screen is looked up before the root is cast. A layout without R.id.discoveryScreen
   * therefore fails with a NullPointerException naming that id rather than with a cast error.
   */
  @NonNull
  public static FragmentDiscoveryServiceBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.discoveryScreen;
      ActivationScreen discoveryScreen = ViewBindings.findChildViewById(rootView, id);
      if (discoveryScreen == null) {
        break missingId;
      }

      ConstraintLayout stepDiscovery = (ConstraintLayout) rootView;

      return new FragmentDiscoveryServiceBinding((ConstraintLayout) rootView, discoveryScreen,
          stepDiscovery);
    }
    // Converts the id of the missing screen into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
