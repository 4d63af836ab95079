/*
 * An immutable value: the three fields are final and set only in the constructor, and the getters
 * return them as stored. The name and the address may each be null; the location is marked
 * non-null but is not checked here.
 */
package com.sap.cloud.mobile.fiori.maps.search;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sap.cloud.mobile.fiori.maps.FioriPoint;

/**
 * An address found by a {@link SearchAgent} (by a query or for the current location): the name of
 * the place, its address text, and its location. The search lists show the name and the address;
 * the selected one is handed to the caller (for example {@code MapEditor.addLocation}).
 */
public class FioriAddress {

    private final String mName;
    private final String mAddress;
    private final FioriPoint mLocation;

    /**
     * @param name     the name of the place, such as a building or a business; may be null
     * @param address  the address text
     * @param location the geographical location
     */
    public FioriAddress(@Nullable String name, @Nullable String address, @NonNull FioriPoint location) {
        // Nothing is trimmed or validated, so an empty name stays empty. The list rows treat an
        // empty name the same as null.
        mName = name;
        mAddress = address;
        mLocation = location;
    }

    /**
     * @return the name of the place, or null
     */
    @Nullable
    public String getName() {
        return mName;
    }

    /**
     * @return the address text
     */
    @Nullable
    public String getAddress() {
        return mAddress;
    }

    /**
     * @return the location
     */
    @NonNull
    public FioriPoint getLocation() {
        return mLocation;
    }
}
