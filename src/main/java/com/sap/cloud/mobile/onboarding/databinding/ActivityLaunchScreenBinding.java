/*
 * Binds the activity_launch_screen layout, including a nested binding for the launchscreen_content
 * section. inflate produces the tree from the layout and passes its root to bind. bind checks
 * twelve required children in a fixed order and wraps the launchscreen_content view with
 * ContentLaunchScreenBinding.bind. It then returns everything through the private constructor. The
 * first child that cannot be found ends the lookups and raises NullPointerException carrying that
 * ID's resource name.
 */
package com.sap.cloud.mobile.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sap.cloud.mobile.onboarding.R;

public final class ActivityLaunchScreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout checkboxLayout;

  @NonNull
  public final Button launchscreenButtonDemo;

  /**
   * Typed as CheckBox, matching the type bind assigns from the launchscreen_button_eula lookup.
   */
  @NonNull
  public final CheckBox launchscreenButtonEula;

  @NonNull
  public final Button launchscreenButtonPrimary;

  /**
   * A ConstraintLayout inside the tree, distinct from the root that getRoot returns.
   */
  @NonNull
  public final ConstraintLayout launchscreenContainer;

  /**
   * Holds the nested binding object built from the launchscreen_content view, not the view itself.
   */
  @NonNull
  public final ContentLaunchScreenBinding launchscreenContent;

  @NonNull
  public final TextView launchscreenEulaDescription;

  @NonNull
  public final TextView launchscreenFootnote;

  @NonNull
  public final TextView launchscreenHeadline;

  @NonNull
  public final ImageView launchscreenSapLogo;

  @NonNull
  public final ScrollView launchscreenScrollview;

  @NonNull
  public final ViewFlipper launchscreenViewflipper;

  /**
   * Only bind calls this, so every argument, including the nested binding, has already been
   * produced without error.
   */
  private ActivityLaunchScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout checkboxLayout, @NonNull Button launchscreenButtonDemo,
      @NonNull CheckBox launchscreenButtonEula, @NonNull Button launchscreenButtonPrimary,
      @NonNull ConstraintLayout launchscreenContainer,
      @NonNull ContentLaunchScreenBinding launchscreenContent,
      @NonNull TextView launchscreenEulaDescription, @NonNull TextView launchscreenFootnote,
      @NonNull TextView launchscreenHeadline, @NonNull ImageView launchscreenSapLogo,
      @NonNull ScrollView launchscreenScrollview, @NonNull ViewFlipper launchscreenViewflipper) {
    this.rootView = rootView;
    this.checkboxLayout = checkboxLayout;
    this.launchscreenButtonDemo = launchscreenButtonDemo;
    this.launchscreenButtonEula = launchscreenButtonEula;
    this.launchscreenButtonPrimary = launchscreenButtonPrimary;
    this.launchscreenContainer = launchscreenContainer;
    this.launchscreenContent = launchscreenContent;
    this.launchscreenEulaDescription = launchscreenEulaDescription;
    this.launchscreenFootnote = launchscreenFootnote;
    this.launchscreenHeadline = launchscreenHeadline;
    this.launchscreenSapLogo = launchscreenSapLogo;
    this.launchscreenScrollview = launchscreenScrollview;
    this.launchscreenViewflipper = launchscreenViewflipper;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLaunchScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLaunchScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view as the layout's root. Attachment,
    // when asked for, happens by addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_launch_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLaunchScreenBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each lookup so that a break leaves it on the missing ID. If
    // launchscreen_headline is absent, the nine lookups before it succeed and the message names
    // launchscreen_headline.
    missingId: {
      id = R.id.checkbox_Layout;
      LinearLayout checkboxLayout = ViewBindings.findChildViewById(rootView, id);
      if (checkboxLayout == null) {
        break missingId;
      }

      id = R.id.launchscreen_button_demo;
      Button launchscreenButtonDemo = ViewBindings.findChildViewById(rootView, id);
      if (launchscreenButtonDemo == null) {
        break missingId;
      }

      id = R.id.launchscreen_button_eula;
      CheckBox launchscreenButtonEula = ViewBindings.findChildViewById(rootView, id);
      if (launchscreenButtonEula == null) {
        break missingId;
      }

      id = R.id.launchscreen_button_primary;
      Button launchscreenButtonPrimary = ViewBindings.findChildViewById(rootView, id);
      if (launchscreenButtonPrimary == null) {
        break missingId;
      }

      id = R.id.launchscreen_container;
      ConstraintLayout launchscreenContainer = ViewBindings.findChildViewById(rootView, id);
      if (launchscreenContainer == null) {
        break missingId;
      }

      id = R.id.launchscreen_content;
      // Looked up as a plain View because it is only handed to the nested bind, which applies its
      // own typed lookups.
      View launchscreenContent = ViewBindings.findChildViewById(rootView, id);
      if (launchscreenContent == null) {
        break missingId;
      }
      // The nested bind runs its own checks on this subtree. Any exception it throws propagates
      // from here, and the IDs after launchscreen_content are never examined.
      ContentLaunchScreenBinding binding_launchscreenContent = ContentLaunchScreenBinding.bind(launchscreenContent);

      id = R.id.launchscreen_eula_description;
      TextView launchscreenEulaDescription = ViewBindings.findChildViewById(rootView, id);
      if (launchscreenEulaDescription == null) {
        break missingId;
      }

      id = R.id.launchscreen_footnote;
      TextView launchscreenFootnote = ViewBindings.findChildViewById(rootView, id);
      if (launchscreenFootnote == null) {
        break missingId;
      }

      id = R.id.launchscreen_headline;
      TextView launchscreenHeadline = ViewBindings.findChildViewById(rootView, id);
      if (launchscreenHeadline == null) {
        break missingId;
      }

      id = R.id.launchscreen_sapLogo;
      ImageView launchscreenSapLogo = ViewBindings.findChildViewById(rootView, id);
      if (launchscreenSapLogo == null) {
        break missingId;
      }

      id = R.id.launchscreen_scrollview;
      ScrollView launchscreenScrollview = ViewBindings.findChildViewById(rootView, id);
      if (launchscreenScrollview == null) {
        break missingId;
      }

      id = R.id.launchscreen_viewflipper;
      ViewFlipper launchscreenViewflipper = ViewBindings.findChildViewById(rootView, id);
      if (launchscreenViewflipper == null) {
        break missingId;
      }

      // The root cast assumes a ConstraintLayout at the top of the layout; another root type
      // throws ClassCastException even though every child was found.
      return new ActivityLaunchScreenBinding((ConstraintLayout) rootView, checkboxLayout,
          launchscreenButtonDemo, launchscreenButtonEula, launchscreenButtonPrimary,
          launchscreenContainer, binding_launchscreenContent, launchscreenEulaDescription,
          launchscreenFootnote, launchscreenHeadline, launchscreenSapLogo, launchscreenScrollview,
          launchscreenViewflipper);
    }
    // Reached only through a break, with id still holding the last ID assigned before the failing
    // lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
