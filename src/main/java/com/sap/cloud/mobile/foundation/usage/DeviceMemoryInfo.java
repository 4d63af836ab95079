/*
 * Carries total RAM and total and used storage byte counts into the memory device-info event,
 * where each value is turned into a string. The two-argument constructor records RAM as 0 rather
 * than leaving it null.
 */
package com.sap.cloud.mobile.foundation.usage;

/**
 * Structure to hold Device Memory and Storage information obtained from {@link DeviceInfoUtil#getMemoryInfo(Context)}.
 */

class DeviceMemoryInfo {
    Long ramTotalBytes;
    Long storageTotalBytes;
    Long storageUsedBytes;

    DeviceMemoryInfo(long ramTotalBytes, long storageTotalBytes, long storageUsedBytes) {
        this.ramTotalBytes = ramTotalBytes;
        this.storageTotalBytes = storageTotalBytes;
        this.storageUsedBytes = storageUsedBytes;
    }
    DeviceMemoryInfo(long storageTotalBytes, long storageUsedBytes){
        this.ramTotalBytes = 0L;
        this.storageTotalBytes = storageTotalBytes;
        this.storageUsedBytes = storageUsedBytes;
    }
}
