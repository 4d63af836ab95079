package com.sap.cloud.mobile.foundation.usage;

import android.content.Context;

import java.io.Closeable;
import java.util.Date;

/**
 * Interface for managing Feature Usage information.
 */
public interface UsageStore extends Closeable {


    /**
     * Persists an instance of UsageRecord to the store.
     *
     * @param record   instance of UsageRecord.
     * @param targetId target for which the record is being added
     */

    void putRecord(UsageRecord record, String targetId);


    /**
     * Returns a point-in-time list of records.
     *
     * @param context  android application context
     * @param targetId value used to identify records for which a snapshot is requested.
     * @return instance of UsageSnapshot.
     */
    UsageSnapshot getSnapshot(Context context, String targetId);


    /**
     * Gets the list of target identifiers for which there are existing usage records.
     *
     * @return Array of target identifiers.
     */
    String[] getTargetIdentifiers();


    /**
     * Gets the number of stored records
     *
     * @return numeric value between 0 and the relative cardinality.
     */
    int getRecordCount();


    /**
     * Removes records up to a specified expiry date.
     * If a specific date is not supplied (null) then all records will be removed.
     *
     * @param expiryDate Expiry date used as a cutoff for record removal.
     * @param targetId   the targetId for which usage records should be removed
     */
    void removeRecords(Date expiryDate, String targetId);

    /**
     * Returns the name of the store.
     *
     * @return String identifying the store.
     */
    String getStoreName();

}
