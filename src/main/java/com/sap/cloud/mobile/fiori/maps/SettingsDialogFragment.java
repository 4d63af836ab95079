package com.sap.cloud.mobile.fiori.maps;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.color.MaterialColors;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.Utility;

/**
 * Settings dialog fragment to easily apply styling for dialog fragment with full screen effect.
 * <p>
 * The onCreate method is based on onCreate method from DialogFragment class with FioriTheme_Dialog style.
 * This method set fragment into STYLE_NO_TITLE mode.
 * <p>
 * The onCreateView method is based on onCreateView method from DialogFragment class. It inflates a setting view
 * and places the customer settings view into its container. The toolbar navigation button is setup as closing button.
 * <p>
 * The dismiss method is used to dismiss the dialog fragment. The onCancel method is used to ensure CANCEL events to call
 * the dismiss method in Dialog Menu.
 *
 */


public class SettingsDialogFragment extends DialogFragment {
    private LinearLayout mSettingsContainer;
    private View mCustomerSettingsView;

    @Override
    public void onCreate (Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FioriTheme_Dialog);

        // Locks rotation to the current orientation family while the dialog is shown; dismiss sets
        // it back to unspecified.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    /**
     * Inflates the settings view and hosts the customer settings view in its settings container.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {

        View view;
        // perform view inflation
        if (getActivity() != null) {
            // The activity's inflater is preferred when attached so the activity theme applies;
            // otherwise the supplied inflater is used.
            view = getActivity().getLayoutInflater().inflate(R.layout.map_settings_view, container, false);
        }
        else {
            view = inflater.inflate(R.layout.map_settings_view, container, false);
        }


        Toolbar mToolbar = view.findViewById(R.id.toolbar);
        // Throws if the layout's toolbar has no navigation icon.
        mToolbar.getNavigationIcon().setTint(MaterialColors.getColor(getContext(), R.attr.sap_fiori_color_header_base_text, R.color.FioriAppBarText));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                dismiss();
            }
        });

        // container setup
        mSettingsContainer = (LinearLayout) view.findViewById(R.id.settings_container);
        if (mCustomerSettingsView != null) {
            mSettingsContainer.removeAllViews();
            // A view can have only one parent, so the customer view is detached from a previous
            // container before it is re-added after the view is recreated; that parent is assumed
            // to be a LinearLayout.
            if (mCustomerSettingsView.getParent() != null) {
                LinearLayout contentView = (LinearLayout) mCustomerSettingsView.getParent();
                contentView.removeAllViews();
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // Index 0 puts the customer view first in the container, filling it.
            mSettingsContainer.addView(mCustomerSettingsView, 0, params);
        }
        return view;
    }

    @Override
    public Dialog onCreateDialog (Bundle saveInstanceState) {
        Dialog dialog = super.onCreateDialog(saveInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onResume() {
        final Dialog dialog = getDialog();
        if(dialog != null) {
            final Window window = dialog.getWindow();
            if(window != null) {
                Point size = new Point();
                WindowManager wm = window.getWindowManager();
                if(wm != null) {
                    Display display = wm.getDefaultDisplay();
                    display.getSize(size);
                    // The smaller screen dimension is used so the size does not depend on
                    // orientation.
                    int minScreen = Math.min(size.x, size.y);
                    int width, height;
                    // the settings view in landscape mode takes up whole width, not apleasant user experience.
                    if (Utility.isTablet(getContext())) {
                        // For tablet, only 512 is the designed max width.
                        width = Math.min(Utility.dpToPx(512), minScreen);
                        // 95% of the shorter side leaves a visible margin around the dialog.
                        height = (int)(minScreen * 0.95);

                    } else {
                        width = minScreen;
                        if (Utility.isLandscapeOrientation(getContext())) {
                            height = (int)(minScreen * 0.95);
                        } else {
                            // -1 is MATCH_PARENT, so phones in portrait get a full-height dialog.
                            height = -1;
                        }
                    }
                    window.setLayout(width, height);
                    window.setGravity(Gravity.CENTER);
                }
            }
        }
        super.onResume();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if(mSettingsContainer != null) {
            // Frees the customer view so a later onCreateView can attach it to a new container.
            mSettingsContainer.removeAllViews();
        }
        // Throws if the fragment is no longer attached to an activity.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Cancellable fragment menu support
     * @param dialog The dialog interface to help support cancel action.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Routes back and outside-touch cancels through dismiss so the orientation lock is
        // released.
        dismiss();
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // clear the dismiss message of a retained dialog
        if (dialog != null && getRetainInstance()) {
            // Stops a retained instance's dialog from sending its dismiss message when only the
            // view is destroyed.
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
        if(mSettingsContainer != null) {
            mSettingsContainer.removeAllViews();
        }
    }

    protected void setCustomerSettingsView(View settingView) {
        mCustomerSettingsView = settingView;
    }
}
