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

/**
 * The purpose of the ContentHeaderBinding is to encapsulate visual elements displayed at the top of onboarding-related
 * screens. The binding is comprised of a logo image, an illustration image, a title, and an instruction. This title and
 * instruction can be used to display welcome information, screen tasks, or instructions, and so on. This class can be
 * inflated within a Fragment, or Activity.
 *
 * Example usage within a class.
 * <pre>
 * public class YourSplashScreenFragment extends Fragment {
 *
 *     private ContentHeaderBinding contentHeaderBinding;
 *
 *     public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
 *         final View rootView = inflater.inflate(R.layout.my_splash_screen, container);
 *         contentHeaderBinding = ContentHeaderBinding.bind(rootView);
 *         displayHeaderContent();
 *         return rootView;
 *     }
 *
 *     private void displayHeaderContent() {
 *         // This example hides the illustration image, logo image, and instruction text.
 *         contentHeaderBinding.illustrationImage.setVisibility(View.GONE);
 *         contentHeaderBinding.headerLogo.setVisibility(View.GONE);
 *         contentHeaderBinding.screenInstruction.setVisibility(View.GONE);
 *
 *         // This example sets the title text content and toggles the visibility of the title.
 *         contentHeaderBinding.screenTitle.setText(R.string.welcome_message);
 *         contentHeaderBinding.screenTitle.setVisibility(TextView.VISIBLE);
 *     }
 * }
 * </pre>
 */
@SuppressWarnings("ALL")
public final class ContentHeaderBinding implements ViewBinding {
  /**
   * The root is kept private and exposed through getRoot so callers attach or return this single
   * view.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView headerLogo;

  @NonNull
  public final ImageView illustrationImage;

  @NonNull
  public final TextView screenInstruction;

  @NonNull
  public final TextView screenTitle;

  private ContentHeaderBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView headerLogo,
      @NonNull ImageView illustrationImage, @NonNull TextView screenInstruction,
      @NonNull TextView screenTitle) {
    this.rootView = rootView;
    this.headerLogo = headerLogo;
    this.illustrationImage = illustrationImage;
    this.screenInstruction = screenInstruction;
    this.screenTitle = screenTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means layout params from the root's XML are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached so that the root can be bound on its own; attaching
    // happens afterwards, only when requested.
    View root = inflater.inflate(R.layout.content_header, parent, false);
    if (attachToParent) {
      // When attachToParent is true the parent must not be null, or this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentHeaderBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported.
    int id;
    // Any null lookup jumps past the constructor to the error below, so a binding is only ever
    // built with every view present.
    missingId: {
      id = R.id.header_logo;
      ImageView headerLogo = ViewBindings.findChildViewById(rootView, id);
      if (headerLogo == null) {
        break missingId;
      }

      id = R.id.illustration_image;
      ImageView illustrationImage = ViewBindings.findChildViewById(rootView, id);
      if (illustrationImage == null) {
        break missingId;
      }

      id = R.id.screen_instruction;
      TextView screenInstruction = ViewBindings.findChildViewById(rootView, id);
      if (screenInstruction == null) {
        break missingId;
      }

      id = R.id.screen_title;
      TextView screenTitle = ViewBindings.findChildViewById(rootView, id);
      if (screenTitle == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout; binding any other view type
      // throws a ClassCastException.
      return new ContentHeaderBinding((ConstraintLayout) rootView, headerLogo, illustrationImage,
          screenInstruction, screenTitle);
    }
    // The id still holds the lookup that failed, so the message names the first missing view, not
    // all of them.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
