/*
 * Binds the three views of the screen_simple_progress layout, a logo image, a description text and
 * a progress bar, to typed fields. inflate creates the layout and passes its root to bind. bind
 * looks each view up by ID and throws on the first missing one; otherwise it wraps the root and
 * the three views in a new instance whose getRoot returns that root.
 */
package com.sap.cloud.mobile.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sap.cloud.mobile.onboarding.R;

public final class ScreenSimpleProgressBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView headerLogo;

  @NonNull
  public final TextView progressDescription;

  @NonNull
  public final ProgressBar simpleProgressbar;

  private ScreenSimpleProgressBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView headerLogo, @NonNull TextView progressDescription,
      @NonNull ProgressBar simpleProgressbar) {
    this.rootView = rootView;
    this.headerLogo = headerLogo;
    this.progressDescription = progressDescription;
    this.simpleProgressbar = simpleProgressbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScreenSimpleProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScreenSimpleProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only supplies layout parameters here. Attaching happens below so that root stays the
    // layout's own root view, and parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.screen_simple_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScreenSimpleProgressBinding bind(@NonNull View rootView) {
    // Stops at the first missing view so its ID can be reported.
    int id;
    // A break leaves id at the failing lookup, for example R.id.progressDescription if the logo
    // was found but the description was not, and the error path below reports that ID by its
    // resource name.
    missingId: {
      id = R.id.header_logo;
      ImageView headerLogo = ViewBindings.findChildViewById(rootView, id);
      if (headerLogo == null) {
        break missingId;
      }

      id = R.id.progressDescription;
      TextView progressDescription = ViewBindings.findChildViewById(rootView, id);
      if (progressDescription == null) {
        break missingId;
      }

      id = R.id.simpleProgressbar;
      ProgressBar simpleProgressbar = ViewBindings.findChildViewById(rootView, id);
      if (simpleProgressbar == null) {
        break missingId;
      }

      // The cast requires the bound root to be a ConstraintLayout and throws ClassCastException
      // otherwise.
      return new ScreenSimpleProgressBinding((ConstraintLayout) rootView, headerLogo,
          progressDescription, simpleProgressbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
