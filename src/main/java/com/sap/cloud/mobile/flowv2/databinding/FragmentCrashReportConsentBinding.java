/*
 * Holds typed references to the views of the fragment_crash_report_consent layout, a
 * CoordinatorLayout root wrapping a ConsentScreen. The root is also exposed as
 * stepCrashReportConsent. The inflate overloads inflate the layout and pass the root to bind. bind
 * looks up the consent screen by id and throws, naming that id, if the screen is missing.
 */
package com.sap.cloud.mobile.flowv2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sap.cloud.mobile.fiori.onboarding.ConsentScreen;
import com.sap.cloud.mobile.flowv2.R;

public final class FragmentCrashReportConsentBinding implements ViewBinding {
  /**
   * The view getRoot returns. bind passes the same object as stepCrashReportConsent.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Required. The binding is built only after this ConsentScreen is found.
   */
  @NonNull
  public final ConsentScreen crashReportConsentScreen;

  /**
   * The root cast to CoordinatorLayout, so it always equals rootView.
   */
  @NonNull
  public final CoordinatorLayout stepCrashReportConsent;

  private FragmentCrashReportConsentBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ConsentScreen crashReportConsentScreen,
      @NonNull CoordinatorLayout stepCrashReportConsent) {
    this.rootView = rootView;
    this.crashReportConsentScreen = crashReportConsentScreen;
    this.stepCrashReportConsent = stepCrashReportConsent;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates detached and with no parent. The caller adds getRoot() to a hierarchy.
   */
  @NonNull
  public static FragmentCrashReportConsentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent lets the inflater build layout params. Attaching is done by addView afterwards, which
   * needs parent to be non-null when attachToParent is true.
   */
  @NonNull
  public static FragmentCrashReportConsentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_crash_report_consent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * id is assigned before the lookup so the failure path can name it. The cast of the root comes
   * after the lookup, so a missing consent screen is reported before any type mismatch of the
   * root.
   */
  @NonNull
  public static FragmentCrashReportConsentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.crashReportConsentScreen;
      ConsentScreen crashReportConsentScreen = ViewBindings.findChildViewById(rootView, id);
      if (crashReportConsentScreen == null) {
        break missingId;
      }

      CoordinatorLayout stepCrashReportConsent = (CoordinatorLayout) rootView;

      return new FragmentCrashReportConsentBinding((CoordinatorLayout) rootView,
          crashReportConsentScreen, stepCrashReportConsent);
    }
    // Resolves R.id.crashReportConsentScreen to its resource name when the lookup above failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
