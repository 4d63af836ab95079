package com.sap.cloud.mobile.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sap.cloud.mobile.onboarding.R;

/**
 * This binding encapsulates a progress-bar that can be inflated as part of a View.
 * <pre>
 *     private ContentOnboardingProgressBarBinding progressBarBinding;
 *
 *     public void onCreate(@Nullable final Bundle savedInstanceState) {
 *         View rootView = inflate(R.layout.my_activity_with_custom_progress_bar);
 *         progressBarBinding = ContentOnboardingProgressBarBinding.bind(rootView);
 *         hideProgress();
 *     }
 *
 *     ...
 *
 *     private void showProgress() {
 *         progressBarBinding.progressBar.show();
 *     }
 *
 *     private void hideProgress() {
 *         progressBarBinding.progressBar.hide();
 *     }
 * </pre>
 */
@SuppressWarnings("ALL")
public final class ContentOnboardingProgressBarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ContentLoadingProgressBar progressBar;

  private ContentOnboardingProgressBarBinding(@NonNull ConstraintLayout rootView,
      @NonNull ContentLoadingProgressBar progressBar) {
    this.rootView = rootView;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentOnboardingProgressBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentOnboardingProgressBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches directly, so the returned root is always the layout's own top view.
    View root = inflater.inflate(R.layout.content_onboarding_progress_bar, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentOnboardingProgressBarBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported.
    int id;
    // A single required child; if it is absent, bind throws instead of returning a partial
    // binding.
    missingId: {
      id = R.id.progress_bar;
      ContentLoadingProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Binding a view whose root is not a ConstraintLayout throws a ClassCastException rather
      // than the missing-view error.
      return new ContentOnboardingProgressBarBinding((ConstraintLayout) rootView, progressBar);
    }
    // Names the missing view in the exception so a layout without it is easy to trace.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
