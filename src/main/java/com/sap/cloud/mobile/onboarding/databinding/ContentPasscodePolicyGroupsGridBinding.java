/*
 * Binds a GridLayout root for the content_passcode_policy_groups_grid layout, exposing seven
 * numbered slots plus a minLength slot, each as an ImageView, a TextView and a LinearLayout. Both
 * inflate overloads build the view tree and hand it to bind. bind takes groupStack straight from
 * the root, then fetches the twenty-four children by id in a fixed order. If any lookup fails, no
 * binding is created and a NullPointerException names the first missing id; otherwise every field
 * is set once and, being final, never changes.
 */
package com.sap.cloud.mobile.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sap.cloud.mobile.onboarding.R;

@SuppressWarnings("ALL")
public final class ContentPasscodePolicyGroupsGridBinding implements ViewBinding {
  /**
   * Returned by getRoot; holds the same GridLayout as groupStack.
   */
  @NonNull
  private final GridLayout rootView;

  /**
   * This is the root itself, not a child, so bind assigns it by cast without a null check.
   */
  @NonNull
  public final GridLayout groupStack;

  /**
   * Images 1 to 7 line up with the label and layout fields of the same number only through their
   * ids. The class keeps no array or index over them, so code that walks all seven slots must name
   * each field.
   */
  @NonNull
  public final ImageView policyImage1;

  @NonNull
  public final ImageView policyImage2;

  @NonNull
  public final ImageView policyImage3;

  @NonNull
  public final ImageView policyImage4;

  @NonNull
  public final ImageView policyImage5;

  @NonNull
  public final ImageView policyImage6;

  @NonNull
  public final ImageView policyImage7;

  @NonNull
  public final TextView policyLabel1;

  @NonNull
  public final TextView policyLabel2;

  @NonNull
  public final TextView policyLabel3;

  @NonNull
  public final TextView policyLabel4;

  @NonNull
  public final TextView policyLabel5;

  @NonNull
  public final TextView policyLabel6;

  @NonNull
  public final TextView policyLabel7;

  @NonNull
  public final LinearLayout policyLayout1;

  @NonNull
  public final LinearLayout policyLayout2;

  @NonNull
  public final LinearLayout policyLayout3;

  @NonNull
  public final LinearLayout policyLayout4;

  @NonNull
  public final LinearLayout policyLayout5;

  @NonNull
  public final LinearLayout policyLayout6;

  @NonNull
  public final LinearLayout policyLayout7;

  /**
   * The minLength triple is separate from the numbered slots. Adding another slot means new
   * fields, constructor parameters, lookups and call arguments, all kept in matching order.
   */
  @NonNull
  public final ImageView policyMinLengthImage;

  @NonNull
  public final TextView policyMinLengthLabel;

  @NonNull
  public final LinearLayout policyMinLengthLayout;

  /**
   * There are twenty-six parameters, most repeating the same three types; the call at the end of
   * bind must list them in this exact order, or views would land in the wrong fields with no
   * compile error.
   */
  private ContentPasscodePolicyGroupsGridBinding(@NonNull GridLayout rootView,
      @NonNull GridLayout groupStack, @NonNull ImageView policyImage1,
      @NonNull ImageView policyImage2, @NonNull ImageView policyImage3,
      @NonNull ImageView policyImage4, @NonNull ImageView policyImage5,
      @NonNull ImageView policyImage6, @NonNull ImageView policyImage7,
      @NonNull TextView policyLabel1, @NonNull TextView policyLabel2,
      @NonNull TextView policyLabel3, @NonNull TextView policyLabel4,
      @NonNull TextView policyLabel5, @NonNull TextView policyLabel6,
      @NonNull TextView policyLabel7, @NonNull LinearLayout policyLayout1,
      @NonNull LinearLayout policyLayout2, @NonNull LinearLayout policyLayout3,
      @NonNull LinearLayout policyLayout4, @NonNull LinearLayout policyLayout5,
      @NonNull LinearLayout policyLayout6, @NonNull LinearLayout policyLayout7,
      @NonNull ImageView policyMinLengthImage, @NonNull TextView policyMinLengthLabel,
      @NonNull LinearLayout policyMinLengthLayout) {
    this.rootView = rootView;
    this.groupStack = groupStack;
    this.policyImage1 = policyImage1;
    this.policyImage2 = policyImage2;
    this.policyImage3 = policyImage3;
    this.policyImage4 = policyImage4;
    this.policyImage5 = policyImage5;
    this.policyImage6 = policyImage6;
    this.policyImage7 = policyImage7;
    this.policyLabel1 = policyLabel1;
    this.policyLabel2 = policyLabel2;
    this.policyLabel3 = policyLabel3;
    this.policyLabel4 = policyLabel4;
    this.policyLabel5 = policyLabel5;
    this.policyLabel6 = policyLabel6;
    this.policyLabel7 = policyLabel7;
    this.policyLayout1 = policyLayout1;
    this.policyLayout2 = policyLayout2;
    this.policyLayout3 = policyLayout3;
    this.policyLayout4 = policyLayout4;
    this.policyLayout5 = policyLayout5;
    this.policyLayout6 = policyLayout6;
    this.policyLayout7 = policyLayout7;
    this.policyMinLengthImage = policyMinLengthImage;
    this.policyMinLengthLabel = policyMinLengthLabel;
    this.policyMinLengthLayout = policyMinLengthLayout;
  }

  @Override
  @NonNull
  public GridLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentPasscodePolicyGroupsGridBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, leaving the root detached and without layout
    // parameters derived from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentPasscodePolicyGroupsGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while telling the inflater not to attach lets it create the root's layout
    // parameters for that parent; attaching happens in the next step.
    View root = inflater.inflate(R.layout.content_passcode_policy_groups_grid, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentPasscodePolicyGroupsGridBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported.
    int id;
    // Any break out of this block skips construction and falls through to the error path, with id
    // still holding the lookup that failed.
    missingId: {
      // findChildViewById looks only through the children of rootView, so the root cannot be found
      // by id. A root of any other type throws ClassCastException here, before any lookup runs.
      GridLayout groupStack = (GridLayout) rootView;

      // Lookups run as all images 1 to 7, then all labels, then all layouts, then the minLength
      // image, label and layout; this order decides which id is reported when several are missing.
      id = R.id.policy_image1;
      ImageView policyImage1 = ViewBindings.findChildViewById(rootView, id);
      if (policyImage1 == null) {
        break missingId;
      }

      id = R.id.policy_image2;
      ImageView policyImage2 = ViewBindings.findChildViewById(rootView, id);
      if (policyImage2 == null) {
        break missingId;
      }

      id = R.id.policy_image3;
      ImageView policyImage3 = ViewBindings.findChildViewById(rootView, id);
      if (policyImage3 == null) {
        break missingId;
      }

      id = R.id.policy_image4;
      ImageView policyImage4 = ViewBindings.findChildViewById(rootView, id);
      if (policyImage4 == null) {
        break missingId;
      }

      id = R.id.policy_image5;
      ImageView policyImage5 = ViewBindings.findChildViewById(rootView, id);
      if (policyImage5 == null) {
        break missingId;
      }

      id = R.id.policy_image6;
      ImageView policyImage6 = ViewBindings.findChildViewById(rootView, id);
      if (policyImage6 == null) {
        break missingId;
      }

      id = R.id.policy_image7;
      ImageView policyImage7 = ViewBindings.findChildViewById(rootView, id);
      if (policyImage7 == null) {
        break missingId;
      }

      // Seven lookups have succeeded by this point, so a failure from here on means every image
      // exists but a label does not.
      id = R.id.policy_label1;
      TextView policyLabel1 = ViewBindings.findChildViewById(rootView, id);
      if (policyLabel1 == null) {
        break missingId;
      }

      id = R.id.policy_label2;
      TextView policyLabel2 = ViewBindings.findChildViewById(rootView, id);
      if (policyLabel2 == null) {
        break missingId;
      }

      id = R.id.policy_label3;
      TextView policyLabel3 = ViewBindings.findChildViewById(rootView, id);
      if (policyLabel3 == null) {
        break missingId;
      }

      id = R.id.policy_label4;
      TextView policyLabel4 = ViewBindings.findChildViewById(rootView, id);
      if (policyLabel4 == null) {
        break missingId;
      }

      id = R.id.policy_label5;
      TextView policyLabel5 = ViewBindings.findChildViewById(rootView, id);
      if (policyLabel5 == null) {
        break missingId;
      }

      id = R.id.policy_label6;
      TextView policyLabel6 = ViewBindings.findChildViewById(rootView, id);
      if (policyLabel6 == null) {
        break missingId;
      }

      id = R.id.policy_label7;
      TextView policyLabel7 = ViewBindings.findChildViewById(rootView, id);
      if (policyLabel7 == null) {
        break missingId;
      }

      // Example: if every image and label is present but policy_layout3 is absent, sixteen lookups
      // succeed and the seventeenth breaks with id set to policy_layout3. That name is reported
      // even if policy_layout5 is also absent.
      id = R.id.policy_layout1;
      LinearLayout policyLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (policyLayout1 == null) {
        break missingId;
      }

      id = R.id.policy_layout2;
      LinearLayout policyLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (policyLayout2 == null) {
        break missingId;
      }

      id = R.id.policy_layout3;
      LinearLayout policyLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (policyLayout3 == null) {
        break missingId;
      }

      id = R.id.policy_layout4;
      LinearLayout policyLayout4 = ViewBindings.findChildViewById(rootView, id);
      if (policyLayout4 == null) {
        break missingId;
      }

      id = R.id.policy_layout5;
      LinearLayout policyLayout5 = ViewBindings.findChildViewById(rootView, id);
      if (policyLayout5 == null) {
        break missingId;
      }

      id = R.id.policy_layout6;
      LinearLayout policyLayout6 = ViewBindings.findChildViewById(rootView, id);
      if (policyLayout6 == null) {
        break missingId;
      }

      id = R.id.policy_layout7;
      LinearLayout policyLayout7 = ViewBindings.findChildViewById(rootView, id);
      if (policyLayout7 == null) {
        break missingId;
      }

      // The minLength views are required like the others; a layout that drops them fails here even
      // when all seven numbered slots are complete.
      id = R.id.policy_minLength_image;
      ImageView policyMinLengthImage = ViewBindings.findChildViewById(rootView, id);
      if (policyMinLengthImage == null) {
        break missingId;
      }

      id = R.id.policy_minLength_label;
      TextView policyMinLengthLabel = ViewBindings.findChildViewById(rootView, id);
      if (policyMinLengthLabel == null) {
        break missingId;
      }

      id = R.id.policy_minLength_layout;
      LinearLayout policyMinLengthLayout = ViewBindings.findChildViewById(rootView, id);
      if (policyMinLengthLayout == null) {
        break missingId;
      }

      // Reached only after all twenty-four lookups succeeded, so no field of the result is null.
      return new ContentPasscodePolicyGroupsGridBinding((GridLayout) rootView, groupStack,
          policyImage1, policyImage2, policyImage3, policyImage4, policyImage5, policyImage6,
          policyImage7, policyLabel1, policyLabel2, policyLabel3, policyLabel4, policyLabel5,
          policyLabel6, policyLabel7, policyLayout1, policyLayout2, policyLayout3, policyLayout4,
          policyLayout5, policyLayout6, policyLayout7, policyMinLengthImage, policyMinLengthLabel,
          policyMinLengthLayout);
    }
    // getResourceName turns the int id into its package, type and entry name, so the message
    // identifies the view by name rather than by a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // bind throws rather than returning null, so callers never receive a binding with absent
    // views.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
