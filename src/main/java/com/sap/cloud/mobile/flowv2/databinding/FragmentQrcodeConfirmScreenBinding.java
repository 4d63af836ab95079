/*
 * Binds the fragment_qrcode_confirm_screen layout: a CoordinatorLayout root holding a
 * QRCodeConfirmScreen with the qrReaderConfirm ID. The inflate methods build the tree and forward
 * its root to bind, which finds that child, casts the root and constructs the binding. If the
 * child is absent, bind throws a NullPointerException whose message names the missing ID.
 */
package com.sap.cloud.mobile.flowv2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sap.cloud.mobile.fiori.onboarding.QRCodeConfirmScreen;
import com.sap.cloud.mobile.flowv2.R;

public final class FragmentQrcodeConfirmScreenBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final QRCodeConfirmScreen qrReaderConfirm;

  /**
   * Refers to the same view as rootView, since bind passes the one cast root twice.
   */
  @NonNull
  public final CoordinatorLayout stepQRConfirm;

  private FragmentQrcodeConfirmScreenBinding(@NonNull CoordinatorLayout rootView,
      @NonNull QRCodeConfirmScreen qrReaderConfirm, @NonNull CoordinatorLayout stepQRConfirm) {
    this.rootView = rootView;
    this.qrReaderConfirm = qrReaderConfirm;
    this.stepQRConfirm = stepQRConfirm;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQrcodeConfirmScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with a null parent, so the caller must add getRoot to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentQrcodeConfirmScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here so the binding wraps the layout root. A true attachToParent
    // requires a non-null parent for addView.
    View root = inflater.inflate(R.layout.fragment_qrcode_confirm_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQrcodeConfirmScreenBinding bind(@NonNull View rootView) {
    // Leaving the labeled block means a required child view is missing.
    int id;
    missingId: {
      id = R.id.qrReaderConfirm;
      // A view found under this ID must be a QRCodeConfirmScreen, or the assignment fails. A null
      // result leads to the break below.
      QRCodeConfirmScreen qrReaderConfirm = ViewBindings.findChildViewById(rootView, id);
      if (qrReaderConfirm == null) {
        break missingId;
      }

      // Throws ClassCastException unless the layout root is a CoordinatorLayout. It runs only
      // after the child is found.
      CoordinatorLayout stepQRConfirm = (CoordinatorLayout) rootView;

      return new FragmentQrcodeConfirmScreenBinding((CoordinatorLayout) rootView, qrReaderConfirm,
          stepQRConfirm);
    }
    // The label and this String share the name missingId legally, since labels and variables live
    // in separate namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
