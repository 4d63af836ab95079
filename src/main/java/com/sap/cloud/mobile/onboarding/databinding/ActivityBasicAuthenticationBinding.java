/*
 * Binds the basic authentication screen, built from R.layout.activity_basic_authentication under a
 * ConstraintLayout root. bind resolves eight child views in a fixed order, and each lookup is
 * required. Two of them are included sub-layouts, and bind wraps each in its own binding object,
 * ContentHeaderBinding and ContentOnboardingProgressBarBinding, before storing it. The first
 * absent ID stops bind with a NullPointerException naming it. Callers reach the header and
 * progress bar views through those nested bindings rather than through plain View fields.
 */
package com.sap.cloud.mobile.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sap.cloud.mobile.fiori.formcell.SimplePropertyFormCell;
import com.sap.cloud.mobile.onboarding.R;

public final class ActivityBasicAuthenticationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SimplePropertyFormCell basicAuthPasswordCell;

  @NonNull
  public final Button basicAuthScreenCancelButton;

  @NonNull
  public final ConstraintLayout basicAuthScreenContainer;

  /**
   * Holds the nested binding for the included header, not its root view, so the header's children
   * are reached through this object's own fields.
   */
  @NonNull
  public final ContentHeaderBinding basicAuthScreenHeader;

  @NonNull
  public final Button basicAuthScreenOkButton;

  @NonNull
  public final ScrollView basicAuthScreenScrollView;

  @NonNull
  public final SimplePropertyFormCell basicAuthUserNameCell;

  /**
   * Nested binding for the view with ID include, wrapped the same way as the header.
   */
  @NonNull
  public final ContentOnboardingProgressBarBinding include;

  /**
   * Receives the nested bindings already built by bind, not the raw included views.
   */
  private ActivityBasicAuthenticationBinding(@NonNull ConstraintLayout rootView,
      @NonNull SimplePropertyFormCell basicAuthPasswordCell,
      @NonNull Button basicAuthScreenCancelButton,
      @NonNull ConstraintLayout basicAuthScreenContainer,
      @NonNull ContentHeaderBinding basicAuthScreenHeader, @NonNull Button basicAuthScreenOkButton,
      @NonNull ScrollView basicAuthScreenScrollView,
      @NonNull SimplePropertyFormCell basicAuthUserNameCell,
      @NonNull ContentOnboardingProgressBarBinding include) {
    this.rootView = rootView;
    this.basicAuthPasswordCell = basicAuthPasswordCell;
    this.basicAuthScreenCancelButton = basicAuthScreenCancelButton;
    this.basicAuthScreenContainer = basicAuthScreenContainer;
    this.basicAuthScreenHeader = basicAuthScreenHeader;
    this.basicAuthScreenOkButton = basicAuthScreenOkButton;
    this.basicAuthScreenScrollView = basicAuthScreenScrollView;
    this.basicAuthUserNameCell = basicAuthUserNameCell;
    this.include = include;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBasicAuthenticationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBasicAuthenticationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root that bind expects.
    // Attaching happens below and requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_basic_authentication, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBasicAuthenticationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.basic_auth_password_cell;
      // The declared type decides which class the found view must have. A view of another class
      // with this ID throws ClassCastException here.
      SimplePropertyFormCell basicAuthPasswordCell = ViewBindings.findChildViewById(rootView, id);
      if (basicAuthPasswordCell == null) {
        break missingId;
      }

      id = R.id.basic_auth_screen_cancel_button;
      Button basicAuthScreenCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (basicAuthScreenCancelButton == null) {
        break missingId;
      }

      id = R.id.basic_auth_screen_container;
      ConstraintLayout basicAuthScreenContainer = ViewBindings.findChildViewById(rootView, id);
      if (basicAuthScreenContainer == null) {
        break missingId;
      }

      id = R.id.basic_auth_screen_header;
      // The included layout's root is fetched first as a plain View, so its absence takes the same
      // error path as any other ID. Only then is it passed to the nested bind.
      View basicAuthScreenHeader = ViewBindings.findChildViewById(rootView, id);
      if (basicAuthScreenHeader == null) {
        break missingId;
      }
      // The nested binding is built immediately, before the remaining lookups. If it throws, the
      // IDs after the header are never checked.
      ContentHeaderBinding binding_basicAuthScreenHeader = ContentHeaderBinding.bind(basicAuthScreenHeader);

      id = R.id.basic_auth_screen_ok_button;
      Button basicAuthScreenOkButton = ViewBindings.findChildViewById(rootView, id);
      if (basicAuthScreenOkButton == null) {
        break missingId;
      }

      id = R.id.basic_auth_screen_scroll_view;
      ScrollView basicAuthScreenScrollView = ViewBindings.findChildViewById(rootView, id);
      if (basicAuthScreenScrollView == null) {
        break missingId;
      }

      id = R.id.basic_auth_user_name_cell;
      SimplePropertyFormCell basicAuthUserNameCell = ViewBindings.findChildViewById(rootView, id);
      if (basicAuthUserNameCell == null) {
        break missingId;
      }

      id = R.id.include;
      View include = ViewBindings.findChildViewById(rootView, id);
      if (include == null) {
        break missingId;
      }
      // Wrapped the same way as the header. It is the last step before construction, so the nested
      // binding is created only after every other view was found.
      ContentOnboardingProgressBarBinding binding_include = ContentOnboardingProgressBarBinding.bind(include);

      return new ActivityBasicAuthenticationBinding((ConstraintLayout) rootView,
          basicAuthPasswordCell, basicAuthScreenCancelButton, basicAuthScreenContainer,
          binding_basicAuthScreenHeader, basicAuthScreenOkButton, basicAuthScreenScrollView,
          basicAuthUserNameCell, binding_include);
    }
    // Example: if basic_auth_screen_ok_button is absent, id was just set to that ID, so the
    // message names the OK button rather than the header checked before it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
