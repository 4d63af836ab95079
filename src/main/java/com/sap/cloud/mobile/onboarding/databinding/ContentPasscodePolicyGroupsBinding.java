/*
 * Binds a LinearLayout root holding four groups (digit, lowercase, symbol and uppercase), each
 * exposed as an ImageView, a TextView and a LinearLayout. inflate builds the hierarchy from
 * content_passcode_policy_groups and defers to bind. bind fetches twelve children by id, stops at
 * the first absent one, and takes groupStack from the root itself. Callers then drive the groups
 * through the public fields.
 */
package com.sap.cloud.mobile.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sap.cloud.mobile.onboarding.R;

@SuppressWarnings("ALL")
public final class ContentPasscodePolicyGroupsBinding implements ViewBinding {
  /**
   * Same object as groupStack; after bind, both fields point to the root LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Fields come in image, label and layout triples per group, ordered by name rather than by
   * position in the layout.
   */
  @NonNull
  public final ImageView digitImage;

  @NonNull
  public final TextView digitLabel;

  @NonNull
  public final LinearLayout digitLayout;

  @NonNull
  public final LinearLayout groupStack;

  @NonNull
  public final ImageView lowercaseImage;

  @NonNull
  public final TextView lowercaseLabel;

  @NonNull
  public final LinearLayout lowercaseLayout;

  @NonNull
  public final ImageView symbolImage;

  @NonNull
  public final TextView symbolLabel;

  @NonNull
  public final LinearLayout symbolLayout;

  @NonNull
  public final ImageView uppercaseImage;

  @NonNull
  public final TextView uppercaseLabel;

  @NonNull
  public final LinearLayout uppercaseLayout;

  /**
   * Many arguments share a type, so the argument order at the end of bind must match this list
   * exactly; a swap would still compile but put views in the wrong fields.
   */
  private ContentPasscodePolicyGroupsBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView digitImage, @NonNull TextView digitLabel, @NonNull LinearLayout digitLayout,
      @NonNull LinearLayout groupStack, @NonNull ImageView lowercaseImage,
      @NonNull TextView lowercaseLabel, @NonNull LinearLayout lowercaseLayout,
      @NonNull ImageView symbolImage, @NonNull TextView symbolLabel,
      @NonNull LinearLayout symbolLayout, @NonNull ImageView uppercaseImage,
      @NonNull TextView uppercaseLabel, @NonNull LinearLayout uppercaseLayout) {
    this.rootView = rootView;
    this.digitImage = digitImage;
    this.digitLabel = digitLabel;
    this.digitLayout = digitLayout;
    this.groupStack = groupStack;
    this.lowercaseImage = lowercaseImage;
    this.lowercaseLabel = lowercaseLabel;
    this.lowercaseLayout = lowercaseLayout;
    this.symbolImage = symbolImage;
    this.symbolLabel = symbolLabel;
    this.symbolLayout = symbolLayout;
    this.uppercaseImage = uppercaseImage;
    this.uppercaseLabel = uppercaseLabel;
    this.uppercaseLayout = uppercaseLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentPasscodePolicyGroupsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so no parent supplies layout parameters and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentPasscodePolicyGroupsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false to the inflater keeps it from attaching; the addView below does that instead,
    // which requires a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.content_passcode_policy_groups, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentPasscodePolicyGroupsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported.
    int id;
    // id is reassigned before each lookup, so on break it names the view that could not be found;
    // later lookups are skipped, so only the first missing view is reported.
    missingId: {
      id = R.id.digit_image;
      ImageView digitImage = ViewBindings.findChildViewById(rootView, id);
      if (digitImage == null) {
        break missingId;
      }

      id = R.id.digit_label;
      TextView digitLabel = ViewBindings.findChildViewById(rootView, id);
      if (digitLabel == null) {
        break missingId;
      }

      id = R.id.digit_layout;
      LinearLayout digitLayout = ViewBindings.findChildViewById(rootView, id);
      if (digitLayout == null) {
        break missingId;
      }

      // findChildViewById searches the root's children, not the root itself, so groupStack (the
      // root) is taken by cast and never null-checked; a root that is not a LinearLayout throws
      // ClassCastException here.
      LinearLayout groupStack = (LinearLayout) rootView;

      id = R.id.lowercase_image;
      ImageView lowercaseImage = ViewBindings.findChildViewById(rootView, id);
      if (lowercaseImage == null) {
        break missingId;
      }

      id = R.id.lowercase_label;
      TextView lowercaseLabel = ViewBindings.findChildViewById(rootView, id);
      if (lowercaseLabel == null) {
        break missingId;
      }

      id = R.id.lowercase_layout;
      LinearLayout lowercaseLayout = ViewBindings.findChildViewById(rootView, id);
      if (lowercaseLayout == null) {
        break missingId;
      }

      id = R.id.symbol_image;
      ImageView symbolImage = ViewBindings.findChildViewById(rootView, id);
      if (symbolImage == null) {
        break missingId;
      }

      id = R.id.symbol_label;
      TextView symbolLabel = ViewBindings.findChildViewById(rootView, id);
      if (symbolLabel == null) {
        break missingId;
      }

      id = R.id.symbol_layout;
      LinearLayout symbolLayout = ViewBindings.findChildViewById(rootView, id);
      if (symbolLayout == null) {
        break missingId;
      }

      id = R.id.uppercase_image;
      ImageView uppercaseImage = ViewBindings.findChildViewById(rootView, id);
      if (uppercaseImage == null) {
        break missingId;
      }

      id = R.id.uppercase_label;
      TextView uppercaseLabel = ViewBindings.findChildViewById(rootView, id);
      if (uppercaseLabel == null) {
        break missingId;
      }

      id = R.id.uppercase_layout;
      LinearLayout uppercaseLayout = ViewBindings.findChildViewById(rootView, id);
      if (uppercaseLayout == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeeded, so every field of the new binding is
      // non-null.
      return new ContentPasscodePolicyGroupsBinding((LinearLayout) rootView, digitImage, digitLabel,
          digitLayout, groupStack, lowercaseImage, lowercaseLabel, lowercaseLayout, symbolImage,
          symbolLabel, symbolLayout, uppercaseImage, uppercaseLabel, uppercaseLayout);
    }
    // Example: with the three digit views present and lowercase_image absent, the block exits
    // after three lookups with id set to lowercase_image, and getResourceName expands it into the
    // package, type and entry name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
