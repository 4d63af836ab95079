/*
 * Holds connectivity flags plus the cellular carrier and radio type for the networking device-info
 * event. The carrier and radio strings are read there only when the cell flag is true, so their
 * values matter only in that case.
 */
package com.sap.cloud.mobile.foundation.usage;

/**
 * Structure to hold Device connectivity and Network information obtained from {@link DeviceInfoUtil#getNetworkingInfo(Context)}.
 */

class DeviceNetworkInfo {
    Boolean isConnected;
    Boolean isWifiConnected;
    Boolean isCellConnected;

    String carrierName;
    String radioType;

    DeviceNetworkInfo(boolean isConnected, boolean isWifiConnected, boolean isCellConnected, String carrierName, String radioType) {
        this.isConnected = isConnected;
        this.isWifiConnected = isWifiConnected;
        this.isCellConnected = isCellConnected;
        this.carrierName = carrierName;
        this.radioType = radioType;
    }
}
