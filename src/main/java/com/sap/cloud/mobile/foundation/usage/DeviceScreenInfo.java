package com.sap.cloud.mobile.foundation.usage;

/**
 * Structure to hold Device screen information obtained from {@link DeviceInfoUtil#getScreenInfo(Context)}.
 */

class DeviceScreenInfo {
    Integer x;
    Integer y;
    String orientation;

    /**
     * x holds width and y holds height; events report height first.
     */
    DeviceScreenInfo(int screenWidth, int screenHeight, String screenOrientation) {
        this.x = screenWidth;
        this.y = screenHeight;
        this.orientation = screenOrientation;
    }
}
