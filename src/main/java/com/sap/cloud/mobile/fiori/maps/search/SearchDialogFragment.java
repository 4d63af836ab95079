/*
 * Runs the address search dialog. Each change to the query text goes to the SearchAgent, whose
 * callbacks into this fragment fill the AddressAdapter, hide the progress bar, or show an error
 * alert. The current-location button asks the agent for the user's location: exactly one result
 * goes straight to the selection listener, and any other count opens
 * CurrentLocationSelectionDialogFragment to let the user choose. Tapping an address calls
 * notifySelectListener and closes the dialogs. While the dialog is shown, the activity's
 * orientation is locked to its current axis; dismiss() restores it and hides the keyboard.
 */
package com.sap.cloud.mobile.fiori.maps.search;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.Utility;
import com.sap.cloud.mobile.fiori.maps.FioriMapSearchView;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog fragment used to implement the address search
 * The SearchAgent is responsible for doing the searching
 * The MapSearchView provides text input for the address search
 * The CurrentLocation button searches for the user's current location
 * The RecyclerView shows a filtered list of addresses based on the address search entered
 * SearchAttribution attributes attribution for the address search
 */
public class SearchDialogFragment extends DialogFragment implements SearchAgent.OnGetAddressListener, SearchAgent.OnGetLocationListener, SearchAgent.OnSearchErrorListener {

    /**
     * Set through setSearchAgent, which also registers this fragment for all three agent
     * callbacks.
     */
    private SearchAgent mSearchAgent;
    private FioriMapSearchView mSearchView;
    /**
     * Made visible and indeterminate when a query is sent. onAddressesFound, onLocationFound and
     * onAddressSearchError each hide it.
     */
    private ProgressBar mProgressBar;
    /**
     * Receives the chosen address. notifySelectListener checks it for null, but the single-result
     * path in onLocationFound calls it directly.
     */
    private OnLocationSelectedListener mLocationSelectedListener;
    /**
     * Recreated with an empty list every time the view is created. Search results replace its
     * list.
     */
    private AddressAdapter mAddressAdapter;

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // For a retained instance, clears the dismiss message so that destroying the view does not
        // dismiss the dialog through it.
        if ((dialog != null) && getRetainInstance())
            dialog.setDismissMessage(null);
        super.onDestroyView();
    }

    /**
     * Interface for listening for location selected
     */
    public interface OnLocationSelectedListener {
        /**
         * Implement this method to handle the location selected
         *
         * @param selectedLocation
         */
        void onLocationSelected(FioriAddress selectedLocation);
    }

    /**
     * Set the search agent for this SearchDialogFragment dialog
     *
     * @param agent the agent to search the address data
     */
    public void setSearchAgent(SearchAgent agent) {
        // Registers this fragment for addresses, location and search errors; a null agent throws here.
        mSearchAgent = agent;
        mSearchAgent.setOnGetAddressListener(this);
        mSearchAgent.setOnGetLocationListener(this);
        mSearchAgent.setOnSearchErrorListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FioriTheme_Dialog);

        // Locks rotation to the current axis (either landscape direction, or either portrait
        // direction). dismiss() lifts the lock with SCREEN_ORIENTATION_UNSPECIFIED.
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
        // Uses the activity's inflater when there is an activity, and otherwise the supplied one.
        if (getActivity() != null) {
            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            view = layoutInflater.inflate(R.layout.map_address_search, container, false);
        } else {
            view = inflater.inflate(R.layout.map_address_search, container, false);
        }
        mProgressBar = view.findViewById(R.id.progress_bar);
        List<FioriAddress> addressList = new ArrayList<>();

        mAddressAdapter = new AddressAdapter(this);
        mAddressAdapter.setAddressList(addressList);

        mSearchView = view.findViewById(R.id.fiori_map_search_view);

        mSearchView.setQueryHint(getString(R.string.search_hint));

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's own handling. Lookups are
                // driven only by text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Every change, including clearing the field to an empty string, starts a lookup
                // when an agent is set. Results from each lookup replace the list in the order
                // they arrive.
                if (newText != null) {
                    if (mSearchAgent != null) {
                        mProgressBar.setVisibility(View.VISIBLE);
                        mProgressBar.setIndeterminate(true);
                        mSearchAgent.lookupAddresses(newText);
                    }
                }
                return false;
            }
        });

        // Set the magnifying glass to close the search
        int searchImageId = androidx.appcompat.R.id.search_mag_icon;
        // Swaps the SearchView's built-in magnifier icon for a back arrow that closes the dialog.
        ImageView searchIcon = mSearchView.findViewById(searchImageId);
        searchIcon.setImageDrawable(getContext().getDrawable(R.drawable.ic_sap_icon_arrow_left));

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mSearchView.setFocusable(true);
        // Expands the search field and takes focus at once, so typing can start without a tap on
        // the field.
        mSearchView.setIconified(false);
        mSearchView.requestFocusFromTouch();

        RecyclerView rv = view.findViewById(R.id.address_list);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(mAddressAdapter);

        Button currentLocationButton = view.findViewById(R.id.location_button);
        currentLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the agent with no null check. The progress bar is not shown on this path,
                // though onLocationFound hides it.
                mSearchAgent.lookupLocation();
            }
        });

        ImageView searchAttribution = view.findViewById(R.id.search_attribution);
        // The attribution drawable is read only here, so it shows only if the agent was set before
        // the view was created.
        if (mSearchAgent != null) {
            Drawable attributionDrawable = mSearchAgent.getSearchAttributionDrawable();
            searchAttribution.setImageDrawable(attributionDrawable);
        }
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acts only on the key release and consumes it, so back runs this class's
                // dismiss() once.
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
                    // and the height is 95% of it: a 1920x1080 display gives 1080 by (int) 1026.0
                    // = 1026.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        width = WindowManager.LayoutParams.MATCH_PARENT;
                        height = WindowManager.LayoutParams.MATCH_PARENT;
                    } else {
                        display.getSize(size);
                        width = Math.min(size.x, size.y);
                        height = (int) (width * 0.95);

                        // Tablets in landscape cap the width at 512dp in pixels. The height keeps
                        // the value computed from the uncapped width.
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

    /**
     * Provides list of current location addresses and prompts user to select location
     * if it more than one.
     *
     * @param addressList
     */
    @Override
    public void onLocationFound(List<FioriAddress> addressList) {
        mProgressBar.setVisibility(View.GONE);

        // One address is taken as the location without asking. Zero or several addresses go to the
        // else branch, which opens the selection dialog with that list.
        if (addressList.size() == 1) {
            mLocationSelectedListener.onLocationSelected(addressList.get(0));
            dismiss();
        } else {
            // Needs an attached activity. The selection dialog is shown through the activity's
            // fragment manager, not as a child of this fragment.
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            CurrentLocationSelectionDialogFragment locationSelection = new CurrentLocationSelectionDialogFragment();
            locationSelection.show(fragmentManager, "dialog");
            // Runs after show() but still before the new dialog's view is created, because show()
            // commits asynchronously.
            locationSelection.init(this, addressList);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Hides the soft keyboard using the search field's window token. This relies on
        // onCreateView having set mSearchView.
        InputMethodManager imm = (InputMethodManager) mSearchView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
        // Also keeps the keyboard hidden for the activity's window once this dialog is gone.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Releases the orientation lock taken in onCreate.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A cancel also goes through dismiss(), so the keyboard and orientation cleanup run.
        dismiss();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Detaching calls dismiss() as well.
        dismiss();
    }

    @Override
    public void onAddressesFound(List<FioriAddress> listofAddresses) {
        // Replaces the adapter's list and redraws it. A later result overwrites an earlier one,
        // whichever query it came from.
        mAddressAdapter.setAddressList(listofAddresses);
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onAddressSearchError() {
        // The alert's OK button only closes the alert. The current list is left unchanged.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());
        builder.setTitle(getString(R.string.map_search_error_title));
        builder.setMessage(R.string.map_search_error_message);
        builder.setPositiveButton(getString(R.string.map_search_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder.show();
        mProgressBar.setVisibility(View.GONE);
    }


    /**
     * Method used to notify others when an address is selected.
     *
     * @param fioriAddress user selected address
     */
    protected void notifySelectListener(FioriAddress fioriAddress) {
        // Does nothing when no listener is set. AddressAdapter and LocationAdapter call this when
        // the user taps an address.
        if (mLocationSelectedListener != null) {
            mLocationSelectedListener.onLocationSelected(fioriAddress);
        }
    }

    /**
     * Set the delegate to be notified of address selections.
     */
    public void setLocationSelectedListener(OnLocationSelectedListener locationSelectedListener) {
        // Can be set at any time before a selection is made, since it is read only when an address
        // is chosen.
        mLocationSelectedListener = locationSelectedListener;
    }
}
