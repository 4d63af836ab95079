/*
 * Binds the four children of the content_launch_screen layout (a description, an image, a spacing
 * view and a title) under a ConstraintLayout root, and exposes them as final fields. Both inflate
 * overloads end in bind. bind looks up each child by id in a fixed order and builds the binding
 * only when all four are found; otherwise it throws, naming the first absent id.
 */
package com.sap.cloud.mobile.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sap.cloud.mobile.onboarding.R;

@SuppressWarnings("ALL")
public final class ContentLaunchScreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView launchscreenDescription;

  @NonNull
  public final ImageView launchscreenImage;

  @NonNull
  public final TextView launchscreenSpacing;

  @NonNull
  public final TextView launchscreenTitle;

  /**
   * Private, so instances come only from bind, which has already rejected a null for every view.
   */
  private ContentLaunchScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView launchscreenDescription, @NonNull ImageView launchscreenImage,
      @NonNull TextView launchscreenSpacing, @NonNull TextView launchscreenTitle) {
    this.rootView = rootView;
    this.launchscreenDescription = launchscreenDescription;
    this.launchscreenImage = launchscreenImage;
    this.launchscreenSpacing = launchscreenSpacing;
    this.launchscreenTitle = launchscreenTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentLaunchScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root gets no layout parameters from a parent and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentLaunchScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout parameters for the root;
    // attaching is left to the next step, and a true attachToParent with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.content_launch_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentLaunchScreenBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported.
    int id;
    // Each failed lookup breaks out of this labeled block with id still set to the view it sought,
    // so the error path knows which one was missing.
    missingId: {
      id = R.id.launchscreen_description;
      TextView launchscreenDescription = ViewBindings.findChildViewById(rootView, id);
      if (launchscreenDescription == null) {
        break missingId;
      }

      id = R.id.launchscreen_image;
      ImageView launchscreenImage = ViewBindings.findChildViewById(rootView, id);
      if (launchscreenImage == null) {
        break missingId;
      }

      id = R.id.launchscreen_spacing;
      TextView launchscreenSpacing = ViewBindings.findChildViewById(rootView, id);
      if (launchscreenSpacing == null) {
        break missingId;
      }

      id = R.id.launchscreen_title;
      TextView launchscreenTitle = ViewBindings.findChildViewById(rootView, id);
      if (launchscreenTitle == null) {
        break missingId;
      }

      return new ContentLaunchScreenBinding((ConstraintLayout) rootView, launchscreenDescription,
          launchscreenImage, launchscreenSpacing, launchscreenTitle);
    }
    // For example, if launchscreen_spacing is absent, the break comes right after id was set to
    // it, and the message carries its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
