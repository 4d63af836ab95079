/*
 * Exposes the eight views of the screen_offline_transaction_issue layout, whose root is a
 * ScrollView, as final typed fields: a text view named imageAvatar, a card view, a button and five
 * further text views. The inflate methods create the tree and hand its root to bind, while bind
 * alone can wrap a tree that already exists. bind searches for each child in a fixed order, breaks
 * out at the first one missing and throws with that view's resource name. When all are found, it
 * casts the root to ScrollView and builds the instance.
 */
package com.sap.cloud.mobile.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sap.cloud.mobile.onboarding.R;

public final class ScreenOfflineTransactionIssueBinding implements ViewBinding {
  /**
   * ScrollView because bind casts the given root to it; another root type throws
   * ClassCastException after all child lookups have passed.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Typed TextView, so the layout element with ID imageAvatar must be a TextView or a subclass of
   * one.
   */
  @NonNull
  public final TextView imageAvatar;

  @NonNull
  public final Button offlineTransactionIssueButton;

  @NonNull
  public final TextView offlineTransactionIssueDescription1;

  @NonNull
  public final TextView offlineTransactionIssueDescription2;

  @NonNull
  public final TextView offlineTransactionIssueLabel;

  /**
   * Typed CardView, so the element with this ID must be a CardView or a subclass.
   */
  @NonNull
  public final CardView offlineTransactionIssuePhoto;

  @NonNull
  public final TextView offlineTransactionIssuePreviousUsermail;

  @NonNull
  public final TextView offlineTransactionIssuePreviousUsername;

  /**
   * Private, so instances come only from bind with every view already found.
   */
  private ScreenOfflineTransactionIssueBinding(@NonNull ScrollView rootView,
      @NonNull TextView imageAvatar, @NonNull Button offlineTransactionIssueButton,
      @NonNull TextView offlineTransactionIssueDescription1,
      @NonNull TextView offlineTransactionIssueDescription2,
      @NonNull TextView offlineTransactionIssueLabel,
      @NonNull CardView offlineTransactionIssuePhoto,
      @NonNull TextView offlineTransactionIssuePreviousUsermail,
      @NonNull TextView offlineTransactionIssuePreviousUsername) {
    this.rootView = rootView;
    this.imageAvatar = imageAvatar;
    this.offlineTransactionIssueButton = offlineTransactionIssueButton;
    this.offlineTransactionIssueDescription1 = offlineTransactionIssueDescription1;
    this.offlineTransactionIssueDescription2 = offlineTransactionIssueDescription2;
    this.offlineTransactionIssueLabel = offlineTransactionIssueLabel;
    this.offlineTransactionIssuePhoto = offlineTransactionIssuePhoto;
    this.offlineTransactionIssuePreviousUsermail = offlineTransactionIssuePreviousUsermail;
    this.offlineTransactionIssuePreviousUsername = offlineTransactionIssuePreviousUsername;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ScreenOfflineTransactionIssueBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScreenOfflineTransactionIssueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so it returns the layout root itself, which bind needs;
    // the parent only supplies layout parameters.
    View root = inflater.inflate(R.layout.screen_offline_transaction_issue, parent, false);
    // When true, parent must be non-null or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScreenOfflineTransactionIssueBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: each lookup stores its ID in id first, so a break to the error path leaves id
    // naming the missing view. With imageAvatar and the button both missing, imageAvatar is
    // reported because it is checked first.
    missingId: {
      id = R.id.imageAvatar;
      // The generic lookup is cast to TextView here, so a view of a different class under this ID
      // throws ClassCastException rather than reaching the error path.
      TextView imageAvatar = ViewBindings.findChildViewById(rootView, id);
      if (imageAvatar == null) {
        break missingId;
      }

      id = R.id.offline_transaction_issue_button;
      Button offlineTransactionIssueButton = ViewBindings.findChildViewById(rootView, id);
      if (offlineTransactionIssueButton == null) {
        break missingId;
      }

      id = R.id.offline_transaction_issue_description1;
      TextView offlineTransactionIssueDescription1 = ViewBindings.findChildViewById(rootView, id);
      if (offlineTransactionIssueDescription1 == null) {
        break missingId;
      }

      id = R.id.offline_transaction_issue_description2;
      TextView offlineTransactionIssueDescription2 = ViewBindings.findChildViewById(rootView, id);
      if (offlineTransactionIssueDescription2 == null) {
        break missingId;
      }

      id = R.id.offline_transaction_issue_label;
      TextView offlineTransactionIssueLabel = ViewBindings.findChildViewById(rootView, id);
      if (offlineTransactionIssueLabel == null) {
        break missingId;
      }

      id = R.id.offline_transaction_issue_photo;
      CardView offlineTransactionIssuePhoto = ViewBindings.findChildViewById(rootView, id);
      if (offlineTransactionIssuePhoto == null) {
        break missingId;
      }

      id = R.id.offline_transaction_issue_previous_usermail;
      TextView offlineTransactionIssuePreviousUsermail = ViewBindings.findChildViewById(rootView, id);
      if (offlineTransactionIssuePreviousUsermail == null) {
        break missingId;
      }

      id = R.id.offline_transaction_issue_previous_username;
      TextView offlineTransactionIssuePreviousUsername = ViewBindings.findChildViewById(rootView, id);
      if (offlineTransactionIssuePreviousUsername == null) {
        break missingId;
      }

      // Reached only when all eight lookups found views.
      return new ScreenOfflineTransactionIssueBinding((ScrollView) rootView, imageAvatar,
          offlineTransactionIssueButton, offlineTransactionIssueDescription1,
          offlineTransactionIssueDescription2, offlineTransactionIssueLabel,
          offlineTransactionIssuePhoto, offlineTransactionIssuePreviousUsermail,
          offlineTransactionIssuePreviousUsername);
    }
    // getResourceName gives the ID's full resource name, which ends the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
