/*
 * Binds the fragment_user_type layout, whose root is itself a TextView, so there are no child
 * lookups and no missing-view error.
 */
package com.sap.cloud.mobile.flowv2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.sap.cloud.mobile.flowv2.R;

public final class FragmentUserTypeBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * The root TextView itself, the same object as rootView.
   */
  @NonNull
  public final TextView userTypeItem;

  private FragmentUserTypeBinding(@NonNull TextView rootView, @NonNull TextView userTypeItem) {
    this.rootView = rootView;
    this.userTypeItem = userTypeItem;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUserTypeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only shapes layout params; attachToParent true with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_user_type, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUserTypeBinding bind(@NonNull View rootView) {
    // The only check here is for a null argument, because the single field is the root itself.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a TextView throws ClassCastException.
    TextView userTypeItem = (TextView) rootView;
    return new FragmentUserTypeBinding((TextView) rootView, userTypeItem);
  }
}
