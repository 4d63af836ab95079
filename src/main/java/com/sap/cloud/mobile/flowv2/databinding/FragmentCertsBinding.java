/*
 * Holds typed references to the views of the fragment_certs layout, a ConstraintLayout root
 * containing a ProgressBar. The root is also exposed as stepCerts. The inflate overloads inflate
 * the layout and call bind. bind requires the progress bar and throws, naming its id, if the bar
 * is absent.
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

import com.sap.cloud.mobile.flowv2.R;

public final class FragmentCertsBinding implements ViewBinding {
  /**
   * The view getRoot returns, identical to stepCerts.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Required. bind does not construct the binding unless this ProgressBar is found.
   */
  @NonNull
  public final ProgressBar certsScreenProgressbar;

  /**
   * Obtained by casting the root, not by an id lookup.
   */
  @NonNull
  public final ConstraintLayout stepCerts;

  private FragmentCertsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar certsScreenProgressbar, @NonNull ConstraintLayout stepCerts) {
    this.rootView = rootView;
    this.certsScreenProgressbar = certsScreenProgressbar;
    this.stepCerts = stepCerts;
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
  public static FragmentCertsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent only supplies layout params during inflation. It must be non-null when attachToParent
   * is true, because addView is called on it.
   */
  @NonNull
  public static FragmentCertsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_certs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The progress bar lookup precedes the cast of the root. So a missing bar is reported by id, and
   * a root that is not a ConstraintLayout throws ClassCastException only after the bar was found.
   */
  @NonNull
  public static FragmentCertsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.certsScreenProgressbar;
      ProgressBar certsScreenProgressbar = ViewBindings.findChildViewById(rootView, id);
      if (certsScreenProgressbar == null) {
        break missingId;
      }

      ConstraintLayout stepCerts = (ConstraintLayout) rootView;

      return new FragmentCertsBinding((ConstraintLayout) rootView, certsScreenProgressbar, stepCerts);
    }
    // Converts the recorded id into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
