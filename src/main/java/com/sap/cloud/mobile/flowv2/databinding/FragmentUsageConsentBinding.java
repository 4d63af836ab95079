/*
 * Binds the fragment_usage_consent layout to a ConsentScreen, a ProgressBar and the
 * ConstraintLayout root. Both inflate overloads end in bind. bind casts the root first, then looks
 * up the progress bar and the consent screen by id in that order, and throws a
 * NullPointerException naming the first id it cannot find.
 */
package com.sap.cloud.mobile.flowv2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sap.cloud.mobile.fiori.onboarding.ConsentScreen;
import com.sap.cloud.mobile.flowv2.R;

public final class FragmentUsageConsentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView; bind passes the cast root for both.
   */
  @NonNull
  public final ConstraintLayout stepUsageConsent;

  @NonNull
  public final ProgressBar usageConsentProgressBar;

  @NonNull
  public final ConsentScreen usageConsentScreen;

  private FragmentUsageConsentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout stepUsageConsent, @NonNull ProgressBar usageConsentProgressBar,
      @NonNull ConsentScreen usageConsentScreen) {
    this.rootView = rootView;
    this.stepUsageConsent = stepUsageConsent;
    this.usageConsentProgressBar = usageConsentProgressBar;
    this.usageConsentScreen = usageConsentScreen;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUsageConsentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUsageConsentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, parent must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_usage_consent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUsageConsentBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a failed lookup reports its name.
    int id;
    missingId: {
      // Unlike in the other bind methods, this cast runs before any lookup, so a root that is not
      // a ConstraintLayout throws ClassCastException before any child is checked.
      ConstraintLayout stepUsageConsent = (ConstraintLayout) rootView;

      // The break here leaves id on usageConsentProgressBar, so the message names it even when the
      // consent screen is missing too.
      id = R.id.usageConsentProgressBar;
      ProgressBar usageConsentProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (usageConsentProgressBar == null) {
        break missingId;
      }

      id = R.id.usageConsentScreen;
      ConsentScreen usageConsentScreen = ViewBindings.findChildViewById(rootView, id);
      if (usageConsentScreen == null) {
        break missingId;
      }

      return new FragmentUsageConsentBinding((ConstraintLayout) rootView, stepUsageConsent,
          usageConsentProgressBar, usageConsentScreen);
    }
    // getResourceName yields the package:id/name form, e.g. a message ending
    // ":id/usageConsentScreen" when only the consent screen is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
