/*
 * Holds typed references to the views of the activity_main_flow_lib layout. Callers either inflate
 * the layout through one of the inflate overloads, which end in bind, or call bind on a view they
 * already have. bind resolves each required child by id and fails with an exception naming the
 * first one it cannot find. The root layout itself serves as flowContainer, so that view is never
 * looked up by id.
 */
package com.sap.cloud.mobile.flowv2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.sap.cloud.mobile.flowv2.R;

public final class ActivityMainFlowLibBinding implements ViewBinding {
  /**
   * The view getRoot returns. bind passes the same object as flowContainer.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Not found by id. bind casts the root to this type, so the root must be a ConstraintLayout or
   * bind throws ClassCastException before any child lookup.
   */
  @NonNull
  public final ConstraintLayout flowContainer;

  @NonNull
  public final FragmentContainerView navHostFragment;

  @NonNull
  public final AppBarLayout sapAndroidFlow2AppBarLayout;

  @NonNull
  public final Toolbar sapAndroidFlow2Toolbar;

  private ActivityMainFlowLibBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout flowContainer, @NonNull FragmentContainerView navHostFragment,
      @NonNull AppBarLayout sapAndroidFlow2AppBarLayout, @NonNull Toolbar sapAndroidFlow2Toolbar) {
    this.rootView = rootView;
    this.flowContainer = flowContainer;
    this.navHostFragment = navHostFragment;
    this.sapAndroidFlow2AppBarLayout = sapAndroidFlow2AppBarLayout;
    this.sapAndroidFlow2Toolbar = sapAndroidFlow2Toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching. The caller must place getRoot() into a view
   * hierarchy itself.
   */
  @NonNull
  public static ActivityMainFlowLibBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is always told not to attach, but it still receives parent so it can build layout
   * params from it. Attaching is then done by addView, which needs a non-null parent whenever
   * attachToParent is true.
   */
  @NonNull
  public static ActivityMainFlowLibBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_main_flow_lib, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Before each required lookup, id is set to the child being sought, so on a break it holds the
   * first missing child. The lookups run in the order nav host, app bar, toolbar. For example, if
   * only the toolbar is absent, the first two pass and id ends as R.id.sap_android_flow2_toolbar.
   */
  @NonNull
  public static ActivityMainFlowLibBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Any break leaves this block and skips the return, so control reaches the error path below
    // only when a required child was not found.
    missingId: {
      ConstraintLayout flowContainer = (ConstraintLayout) rootView;

      id = R.id.nav_host_fragment;
      FragmentContainerView navHostFragment = ViewBindings.findChildViewById(rootView, id);
      if (navHostFragment == null) {
        break missingId;
      }

      id = R.id.sap_android_flow2_app_bar_layout;
      AppBarLayout sapAndroidFlow2AppBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (sapAndroidFlow2AppBarLayout == null) {
        break missingId;
      }

      id = R.id.sap_android_flow2_toolbar;
      Toolbar sapAndroidFlow2Toolbar = ViewBindings.findChildViewById(rootView, id);
      if (sapAndroidFlow2Toolbar == null) {
        break missingId;
      }

      return new ActivityMainFlowLibBinding((ConstraintLayout) rootView, flowContainer,
          navHostFragment, sapAndroidFlow2AppBarLayout, sapAndroidFlow2Toolbar);
    }
    // Resolves the integer id to its full resource name so that the exception text identifies the
    // missing view by name and not by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
