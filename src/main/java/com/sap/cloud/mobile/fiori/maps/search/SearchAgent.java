package com.sap.cloud.mobile.fiori.maps.search;

import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * Base class for implementing Search Agents
 */
public abstract class SearchAgent {
    /**
     * Protected so subclasses report results through these; any may be null if never set, so
     * subclasses must check before calling.
     */
    protected OnGetLocationListener mOnGetLocationListener;
    protected OnGetAddressListener mOnGetAddressListener;
    /**
     * Errors are delivered only if this listener was set.
     */
    protected OnSearchErrorListener mOnSearchErrorListener;
    private Drawable mSearchAttributionDrawable;

    /**
     * Get list of addresses from provided query
     *
     * @param query
     */
    public abstract void lookupAddresses(CharSequence query);

    /**
     * Get current location
     */
    public abstract void lookupLocation();

    /**
     * Set the attribution drawable for the search Agent
     *
     * @param attributionDrawable
     */
    public void setSearchAttributionDrawable(Drawable attributionDrawable) {
        mSearchAttributionDrawable = attributionDrawable;
    }

    /**
     * Get the search attribution drawable
     *
     * @return attribution drawable
     */
    public Drawable getSearchAttributionDrawable() {
        return mSearchAttributionDrawable;
    }

    /**
     * Set the location listener for this agent
     *
     * @param locationListener
     */
    void setOnGetLocationListener(OnGetLocationListener locationListener) {
        mOnGetLocationListener = locationListener;
    }

    /**
     * Set the address listener for this agent
     *
     * @param addressListener
     */
    void setOnGetAddressListener(OnGetAddressListener addressListener) {
        mOnGetAddressListener = addressListener;
    }

    /**
     * Set the error listener for this agent
     *
     * @param searchErrorListener
     */
    void setOnSearchErrorListener(OnSearchErrorListener searchErrorListener) {
        mOnSearchErrorListener = searchErrorListener;
    }

    /**
     * Interface for listening for selected location
     */
    public interface OnGetLocationListener {
        /**
         * Implement this method to handle the currentAddress
         *
         * @param CurrentAddress
         */
        void onLocationFound(List<FioriAddress> CurrentAddress);
    }

    /**
     * Interface for listening for addresses
     */
    public interface OnGetAddressListener {
        /**
         * Implement this method to handle the list of addresses returned
         *
         * @param listofAddresses
         */
        void onAddressesFound(List<FioriAddress> listofAddresses);
    }

    /**
     * Interface for listening for errors
     */
    public interface OnSearchErrorListener {
        /**
         * Implement this method to handle errors in retrieving list of addresses
         */
        void onAddressSearchError();
    }
}
