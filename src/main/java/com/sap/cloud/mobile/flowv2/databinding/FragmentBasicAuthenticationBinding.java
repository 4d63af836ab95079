/*
 * Holds typed references to the views of the fragment_basic_authentication layout, a FrameLayout
 * root holding a BasicAuthenticationScreen. The root is also exposed as stepBasicAuth. The inflate
 * overloads inflate the layout and hand the root to bind, which looks the screen up by id. bind
 * throws, naming the id, when the screen is missing.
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

import com.sap.cloud.mobile.fiori.onboarding.BasicAuthenticationScreen;
import com.sap.cloud.mobile.flowv2.R;

public final class FragmentBasicAuthenticationBinding implements ViewBinding {
  /**
   * The view getRoot returns. bind also passes this same object as stepBasicAuth.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final BasicAuthenticationScreen basicAuthenticationScreen;

  /**
   * The root cast to FrameLayout, not a separately found view.
   */
  @NonNull
  public final FrameLayout stepBasicAuth;

  private FragmentBasicAuthenticationBinding(@NonNull FrameLayout rootView,
      @NonNull BasicAuthenticationScreen basicAuthenticationScreen,
      @NonNull FrameLayout stepBasicAuth) {
    this.rootView = rootView;
    this.basicAuthenticationScreen = basicAuthenticationScreen;
    this.stepBasicAuth = stepBasicAuth;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching. The caller must add getRoot() to a hierarchy.
   */
  @NonNull
  public static FragmentBasicAuthenticationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent is passed so the inflater can derive layout params, but attaching is left to addView.
   * That call requires a non-null parent when attachToParent is true.
   */
  @NonNull
  public static FragmentBasicAuthenticationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_basic_authentication, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The screen is looked up first and the root is cast second. A layout without
   * R.id.basicAuthenticationScreen therefore fails with a NullPointerException naming that id, not
   * with a ClassCastException.
   */
  @NonNull
  public static FragmentBasicAuthenticationBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A break from the null check skips the constructor call and continues at the exception below.
    missingId: {
      id = R.id.basicAuthenticationScreen;
      BasicAuthenticationScreen basicAuthenticationScreen = ViewBindings.findChildViewById(rootView, id);
      if (basicAuthenticationScreen == null) {
        break missingId;
      }

      FrameLayout stepBasicAuth = (FrameLayout) rootView;

      return new FragmentBasicAuthenticationBinding((FrameLayout) rootView,
          basicAuthenticationScreen, stepBasicAuth);
    }
    // Resolves the id recorded before the failed lookup into its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
