/*
 * Gives typed access to the fragment_qrreader layout: its QR reader screen, its progress bar and
 * its CoordinatorLayout root. Both inflate overloads inflate the layout and pass the root to bind,
 * which looks up each required child by id and throws naming the first one it cannot find.
 */
package com.sap.cloud.mobile.flowv2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sap.cloud.mobile.fiori.qrcode.QRCodeReaderScreen;
import com.sap.cloud.mobile.flowv2.R;

public final class FragmentQrreaderBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final QRCodeReaderScreen qrReaderScreen;

  @NonNull
  public final ProgressBar qrReaderScreenProgressbar;

  @NonNull
  public final CoordinatorLayout stepQRReader;

  private FragmentQrreaderBinding(@NonNull CoordinatorLayout rootView,
      @NonNull QRCodeReaderScreen qrReaderScreen, @NonNull ProgressBar qrReaderScreenProgressbar,
      @NonNull CoordinatorLayout stepQRReader) {
    this.rootView = rootView;
    this.qrReaderScreen = qrReaderScreen;
    this.qrReaderScreenProgressbar = qrReaderScreenProgressbar;
    this.stepQRReader = stepQRReader;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQrreaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentQrreaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is used only to build matching layout params, and attaching happens below. A null
    // parent with attachToParent true throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_qrreader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQrreaderBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a failed lookup reports its name.
    int id;
    missingId: {
      // Lookups run in field order, so if both children are missing the error names
      // qrReaderScreen.
      id = R.id.qrReaderScreen;
      QRCodeReaderScreen qrReaderScreen = ViewBindings.findChildViewById(rootView, id);
      if (qrReaderScreen == null) {
        break missingId;
      }

      id = R.id.qrReaderScreenProgressbar;
      ProgressBar qrReaderScreenProgressbar = ViewBindings.findChildViewById(rootView, id);
      if (qrReaderScreenProgressbar == null) {
        break missingId;
      }

      // The root is cast, not searched for, so stepQRReader and rootView are the same object. A
      // root that is not a CoordinatorLayout throws ClassCastException instead of the missing-view
      // error.
      CoordinatorLayout stepQRReader = (CoordinatorLayout) rootView;

      return new FragmentQrreaderBinding((CoordinatorLayout) rootView, qrReaderScreen,
          qrReaderScreenProgressbar, stepQRReader);
    }
    // Reached only by break. getResourceName gives the package:id/name form, so a missing progress
    // bar yields a message ending in ":id/qrReaderScreenProgressbar".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
