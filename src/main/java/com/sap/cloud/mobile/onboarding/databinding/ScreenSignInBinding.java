/*
 * Binds the fourteen required views of the screen_sign_in layout to typed public fields, among
 * them a user list, a passcode form cell, three buttons and a check box. inflate builds the layout
 * from R.layout.screen_sign_in and hands its root to bind, and bind can also be called directly on
 * a root inflated elsewhere. bind resolves the IDs one by one in declaration order and throws on
 * the first one it cannot find, so an instance exists only when every field is non-null. The root
 * itself is held privately and returned by getRoot.
 */
package com.sap.cloud.mobile.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sap.cloud.mobile.fiori.formcell.SimplePropertyFormCell;
import com.sap.cloud.mobile.onboarding.R;

public final class ScreenSignInBinding implements ViewBinding {
  /**
   * The view bind was called with, cast to ConstraintLayout. It is separate from
   * signInScreenContainer, which is a second ConstraintLayout resolved by its own ID under this
   * root.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView avatar;

  @NonNull
  public final ImageView headerLogo;

  @NonNull
  public final TextView imageAvatar;

  @NonNull
  public final RecyclerView localUserList;

  @NonNull
  public final SimplePropertyFormCell signInPasscodeCell;

  /**
   * A nested ConstraintLayout found by ID beneath the root, not the root itself.
   */
  @NonNull
  public final ConstraintLayout signInScreenContainer;

  @NonNull
  public final TextView signInScreenEmail;

  @NonNull
  public final Button signInScreenForgetPasscodeButton;

  @NonNull
  public final Button signInScreenOkButton;

  @NonNull
  public final ScrollView signInScreenScrollView;

  @NonNull
  public final Button signInScreenSwitchAccountButton;

  @NonNull
  public final TextView signInScreenTitle;

  @NonNull
  public final TextView signInScreenUserName;

  @NonNull
  public final CheckBox signInUpdateBiometric;

  private ScreenSignInBinding(@NonNull ConstraintLayout rootView, @NonNull CardView avatar,
      @NonNull ImageView headerLogo, @NonNull TextView imageAvatar,
      @NonNull RecyclerView localUserList,
      @NonNull SimplePropertyFormCell signInPasscodeCell,
      @NonNull ConstraintLayout signInScreenContainer, @NonNull TextView signInScreenEmail,
      @NonNull Button signInScreenForgetPasscodeButton, @NonNull Button signInScreenOkButton,
      @NonNull ScrollView signInScreenScrollView,
      @NonNull Button signInScreenSwitchAccountButton, @NonNull TextView signInScreenTitle,
      @NonNull TextView signInScreenUserName, @NonNull CheckBox signInUpdateBiometric) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.headerLogo = headerLogo;
    this.imageAvatar = imageAvatar;
    this.localUserList = localUserList;
    this.signInPasscodeCell = signInPasscodeCell;
    this.signInScreenContainer = signInScreenContainer;
    this.signInScreenEmail = signInScreenEmail;
    this.signInScreenForgetPasscodeButton = signInScreenForgetPasscodeButton;
    this.signInScreenOkButton = signInScreenOkButton;
    this.signInScreenScrollView = signInScreenScrollView;
    this.signInScreenSwitchAccountButton = signInScreenSwitchAccountButton;
    this.signInScreenTitle = signInScreenTitle;
    this.signInScreenUserName = signInScreenUserName;
    this.signInUpdateBiometric = signInUpdateBiometric;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScreenSignInBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no container, so the root gets no layout parameters from a parent and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScreenSignInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only supplies layout parameters here. Passing false keeps root as the layout's own
    // root view, which bind expects, rather than the parent the inflater would otherwise return.
    View root = inflater.inflate(R.layout.screen_sign_in, parent, false);
    // Attaching is done by hand after inflation, so parent must be non-null whenever
    // attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScreenSignInBinding bind(@NonNull View rootView) {
    // Stops at the first missing view so its ID can be reported.
    int id;
    // Every failed lookup breaks out of this block to the exception below, with id left at the
    // failing ID; the views after it are not looked up. For example, with avatar and header_logo
    // present but imageAvatar absent, the third check breaks and the message names
    // R.id.imageAvatar.
    missingId: {
      id = R.id.avatar;
      CardView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.header_logo;
      ImageView headerLogo = ViewBindings.findChildViewById(rootView, id);
      if (headerLogo == null) {
        break missingId;
      }

      id = R.id.imageAvatar;
      TextView imageAvatar = ViewBindings.findChildViewById(rootView, id);
      if (imageAvatar == null) {
        break missingId;
      }

      id = R.id.local_user_list;
      RecyclerView localUserList = ViewBindings.findChildViewById(rootView, id);
      if (localUserList == null) {
        break missingId;
      }

      id = R.id.sign_in_passcode_cell;
      SimplePropertyFormCell signInPasscodeCell = ViewBindings.findChildViewById(rootView, id);
      if (signInPasscodeCell == null) {
        break missingId;
      }

      id = R.id.sign_in_screen_container;
      ConstraintLayout signInScreenContainer = ViewBindings.findChildViewById(rootView, id);
      if (signInScreenContainer == null) {
        break missingId;
      }

      id = R.id.sign_in_screen_email;
      TextView signInScreenEmail = ViewBindings.findChildViewById(rootView, id);
      if (signInScreenEmail == null) {
        break missingId;
      }

      id = R.id.sign_in_screen_forget_passcode_button;
      Button signInScreenForgetPasscodeButton = ViewBindings.findChildViewById(rootView, id);
      if (signInScreenForgetPasscodeButton == null) {
        break missingId;
      }

      id = R.id.sign_in_screen_ok_button;
      Button signInScreenOkButton = ViewBindings.findChildViewById(rootView, id);
      if (signInScreenOkButton == null) {
        break missingId;
      }

      id = R.id.sign_in_screen_scroll_view;
      ScrollView signInScreenScrollView = ViewBindings.findChildViewById(rootView, id);
      if (signInScreenScrollView == null) {
        break missingId;
      }

      id = R.id.sign_in_screen_switch_account_button;
      Button signInScreenSwitchAccountButton = ViewBindings.findChildViewById(rootView, id);
      if (signInScreenSwitchAccountButton == null) {
        break missingId;
      }

      id = R.id.sign_in_screen_title;
      TextView signInScreenTitle = ViewBindings.findChildViewById(rootView, id);
      if (signInScreenTitle == null) {
        break missingId;
      }

      id = R.id.sign_in_screen_user_name;
      TextView signInScreenUserName = ViewBindings.findChildViewById(rootView, id);
      if (signInScreenUserName == null) {
        break missingId;
      }

      id = R.id.sign_in_update_biometric;
      CheckBox signInUpdateBiometric = ViewBindings.findChildViewById(rootView, id);
      if (signInUpdateBiometric == null) {
        break missingId;
      }

      // Reached only after all fourteen checks pass; throws ClassCastException if rootView is not
      // a ConstraintLayout, since the root field requires that type.
      return new ScreenSignInBinding((ConstraintLayout) rootView, avatar, headerLogo, imageAvatar,
          localUserList, signInPasscodeCell, signInScreenContainer, signInScreenEmail,
          signInScreenForgetPasscodeButton, signInScreenOkButton, signInScreenScrollView,
          signInScreenSwitchAccountButton, signInScreenTitle, signInScreenUserName,
          signInUpdateBiometric);
    }
    // Converts the failing numeric ID into its resource name, so the message shows which layout ID
    // was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
