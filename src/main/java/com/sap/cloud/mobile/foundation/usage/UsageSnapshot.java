package com.sap.cloud.mobile.foundation.usage;

/**
 * Contract for retrieving captured feature usage data. Provides context for iterating through records associated to a particular target ID.
 */
public interface UsageSnapshot extends AutoCloseable {

    /**
     * Retrieves the Identifier that is used as part of the query criteria for this Snapshot. Everything in a particular Snapshot is associated to this value.
     *
     * @return The identifier value.
     */
    String getTargetId();


    /**
     * Retrieves the number of records associated to this snapshot
     *
     * @return numeric value between 0 and the relative cardinality.
     */
    int getRecordCount();


    /**
     * Provides another record.
     *
     * @return the next record. A value of null indicates that there are no more records.
     */
    UsageRecord next();


    /**
     * Remove all records associated to this Snapshot. It is recommended that you call this method once you are sure that
     * your records will no longer be referenced.
     */
    void removeRecords();

}
