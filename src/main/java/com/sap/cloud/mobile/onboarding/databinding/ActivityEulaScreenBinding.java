/*
 * Binds the activity_eula_screen layout. inflate builds the tree and passes its root to bind. bind
 * looks up the bottom bar, the confirm and reject buttons, the title, the web view and the header
 * logo, and returns them as final fields. bind either returns a binding with every field non-null
 * or throws NullPointerException naming the first ID it could not find.
 */
package com.sap.cloud.mobile.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sap.cloud.mobile.onboarding.R;

public final class ActivityEulaScreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout eulaBottom;

  @NonNull
  public final Button eulaConfirm;

  @NonNull
  public final Button eulaReject;

  @NonNull
  public final TextView eulaTitle;

  @NonNull
  public final WebView eulaWebview;

  @NonNull
  public final ImageView headerLogo;

  /**
   * Called only from bind, after every lookup has succeeded.
   */
  private ActivityEulaScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout eulaBottom, @NonNull Button eulaConfirm, @NonNull Button eulaReject,
      @NonNull TextView eulaTitle, @NonNull WebView eulaWebview, @NonNull ImageView headerLogo) {
    this.rootView = rootView;
    this.eulaBottom = eulaBottom;
    this.eulaConfirm = eulaConfirm;
    this.eulaReject = eulaReject;
    this.eulaTitle = eulaTitle;
    this.eulaWebview = eulaWebview;
    this.headerLogo = headerLogo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEulaScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEulaScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_eula_screen, parent, false);
    // The parent is dereferenced only when attaching, so a null parent is accepted as long as
    // attachToParent is false.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEulaScreenBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and the first null jumps past the return with id still set. A
    // layout missing both eula_confirm and eula_title therefore reports eula_confirm.
    missingId: {
      id = R.id.eula_bottom;
      LinearLayout eulaBottom = ViewBindings.findChildViewById(rootView, id);
      if (eulaBottom == null) {
        break missingId;
      }

      id = R.id.eula_confirm;
      Button eulaConfirm = ViewBindings.findChildViewById(rootView, id);
      if (eulaConfirm == null) {
        break missingId;
      }

      id = R.id.eula_reject;
      Button eulaReject = ViewBindings.findChildViewById(rootView, id);
      if (eulaReject == null) {
        break missingId;
      }

      id = R.id.eula_title;
      TextView eulaTitle = ViewBindings.findChildViewById(rootView, id);
      if (eulaTitle == null) {
        break missingId;
      }

      id = R.id.eula_webview;
      WebView eulaWebview = ViewBindings.findChildViewById(rootView, id);
      if (eulaWebview == null) {
        break missingId;
      }

      id = R.id.header_logo;
      ImageView headerLogo = ViewBindings.findChildViewById(rootView, id);
      if (headerLogo == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a ConstraintLayout; any other root type
      // throws ClassCastException here, after all six children were found.
      return new ActivityEulaScreenBinding((ConstraintLayout) rootView, eulaBottom, eulaConfirm,
          eulaReject, eulaTitle, eulaWebview, headerLogo);
    }
    // Only the break path reaches this line; the numeric ID becomes its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
