package com.sap.cloud.mobile.foundation.networking;

/**
 * Interface for a listener to be provided to methods which facilitate long-running operations to report
 * - in the form of percent complete - on their progress so far. */

public interface ProgressListener {
    /**
     * Calls from sourceWithProgress come with strictly increasing percentages.
     */
    void update(long bytesRead, int percent);
}
