/*
 * Shows a second dialog that lists several current-location addresses, so the user can pick one.
 * init() must supply the parent SearchDialogFragment and the list before the view is built,
 * because onCreateView attaches the LocationAdapter that init creates. Window sizing, back-key
 * handling and orientation locking work as in the search dialog. Dismissing this dialog by any
 * route also dismisses the parent search dialog and releases the orientation lock.
 */
package com.sap.cloud.mobile.fiori.maps.search;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.Utility;

import java.util.List;

public class CurrentLocationSelectionDialogFragment extends DialogFragment {

    /**
     * Created in init(). onCreateView gives it to the RecyclerView, so the list only has an
     * adapter if init ran before the view was created.
     */
    private LocationAdapter mLocationAdapter;
    /**
     * Parent search dialog. dismiss() closes it too when it is set.
     */
    private SearchDialogFragment mSearchDialogFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FioriTheme_Dialog);

        // Locks rotation to the current axis. Landscape may still flip between the two landscape
        // directions by sensor, and any other orientation between the two portrait ones. dismiss()
        // lifts the lock.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Uses the activity's inflater when there is an activity, and falls back to the supplied
        // inflater only when there is none.
        if (getActivity() != null) {
            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            view = layoutInflater.inflate(R.layout.map_search_current_location_selection, container, false);
        } else {
            view = inflater.inflate(R.layout.map_search_current_location_selection, container, false);
        }
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // The toolbar's navigation icon goes through the overridden dismiss(), so the parent
        // dialog closes and the orientation lock is released as well.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        RecyclerView rv = view.findViewById(R.id.address_list);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(mLocationAdapter);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acts only on the key release and consumes it. The press returns false, so only
                // one dismiss runs per back tap.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }

    @Override
    public void onResume() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                Point size = new Point();
                int width;
                int height;

                WindowManager windowManager = window.getWindowManager();

                if (windowManager != null) {
                    Display display = windowManager.getDefaultDisplay();

                    // Portrait fills the screen. Otherwise the width is the display's shorter side
                    // and the height is 95% of it: a 1920x1080 display gives width 1080 and height
                    // (int) 1026.0 = 1026.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        width = WindowManager.LayoutParams.MATCH_PARENT;
                        height = WindowManager.LayoutParams.MATCH_PARENT;
                    } else {
                        display.getSize(size);
                        width = Math.min(size.x, size.y);
                        height = (int) (width * 0.95);

                        // Tablets in landscape cap the width at 512dp converted to pixels. The
                        // height keeps the value computed from the uncapped width.
                        if (Utility.isTablet(getContext()) && Utility.isLandscapeOrientation(getContext())) {
                            width = Math.min(Utility.dpToPx(512), width);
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
    public void onDestroyView() {
        Dialog dialog = getDialog();

        // For a retained instance, clears the dismiss message so that tearing down the view does
        // not send a dismiss through the dialog.
        if ((dialog != null) && getRetainInstance())
            dialog.setDismissMessage(null);

        super.onDestroyView();
    }

    /**
     * SearchDialogFragment calls this right after show(). That order works because show() commits
     * its fragment transaction asynchronously, so onCreateView runs later and finds the adapter
     * ready.
     */
    void init(SearchDialogFragment searchDialogFragment, List<FioriAddress> addressList) {
        mSearchDialogFragment = searchDialogFragment;
        mLocationAdapter = new LocationAdapter(searchDialogFragment, this);
        mLocationAdapter.setAddressList(addressList);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Releases the orientation lock set in onCreate. This needs an attached activity.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        if (mSearchDialogFragment != null) {
            mSearchDialogFragment.dismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel also goes through dismiss(), so the parent closes and orientation is released
        // just as with the back key or the toolbar.
        super.onCancel(dialog);
        dismiss();
    }
}
