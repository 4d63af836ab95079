package com.sap.cloud.mobile.foundation.usage;

/**
 * Structure to hold Device location information.
 */

class DeviceLocationInfo {
    Boolean permissionAccepted;
    Double latitude;
    Double longitude;

    Boolean locationFound;
    String location;
    String countryName;
    String countryCode;



    /**
     * Defaults mean no permission and no fix, so locationEvent reports this as denied; countryName
     * and countryCode stay null.
     */
    public DeviceLocationInfo() {
        permissionAccepted = false;
        latitude = longitude = 0d;
        locationFound = false;
        location = null;
    }

    /**
     * Creates a Device Location with a found location coordinate (Lat/Lon, location, country, country code).
     */
    DeviceLocationInfo(boolean permissionAccepted, double latitude, double longitude, String location, String countryName, String countryCode) {
        this.permissionAccepted = permissionAccepted;
        // Always marks the location as found; location may still be null, which locationEvent
        // reports as unknown.
        this.locationFound = true;
        this.latitude = latitude;
        this.longitude = longitude;
        this.location = location;
        this.countryName = countryName;
        this.countryCode = countryCode;
    }
}
