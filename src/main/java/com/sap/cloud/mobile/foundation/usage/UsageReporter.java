package com.sap.cloud.mobile.foundation.usage;

import java.util.Date;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Usage Reporter is an abstract programmatic conduit for persisting usage <em>features</em> and <em>associated events</em> to a store.
 * It also manages the availability of records to be fetched later for purposes of upload.
 * The Reporter is disabled out of the box so you must explicitly enable it.
 * When disabled, it will discard usage information, similar to how an Output Device
 * going into "sleep mode" mode will discard output. When the Reporter is disabled there will be a
 * continual loss of data for the specified target ID.
 *
 */
public class UsageReporter {

    private static final Logger logger = LoggerFactory.getLogger(UsageReporter.class);

    private UsageStore recordStore;
    private String targetId;

    /**
     * Starts disabled. Records reported before setEnabled(true) are dropped, not queued.
     */
    private boolean enabled = false;

    public UsageReporter(String targetId, UsageStore usageStore) {

        Objects.requireNonNull(targetId);
        Objects.requireNonNull(usageStore);

        // Null arguments fail above with NullPointerException. An empty targetId fails here.
        if (targetId.isEmpty()) {
            throw new IllegalArgumentException("UsageReporter Instantiation error -- empty target ID.");
        }

        this.recordStore = usageStore;
        this.targetId = targetId;
        logger.debug("Constructed Usage Reporter for Target[{}]", this.targetId);
    }


    /**
     * Tells whether the Reporter is enabled.
     *
     * @return true if enabled.
     */
    public boolean isEnabled() {
        return enabled;
    }


    /**
     * Explicitly enable/disable the reporter. A Reporter is disabled by default.
     *
     * @param flag If true, the Reporter will be enabled.
     */
    public void setEnabled(boolean flag) {
        logger.debug("Enabling Usage Reporter[{}] with enable flag = {}", this.targetId, flag);
        enabled = flag;
    }


    /**
     * Retrieves the target identifier for which this reporter is enabled.
     *
     * @return The value of targetId used as a primary key for persisting Usage Records.
     */
    public String getTargetId() {
        return targetId;
    }


    //
    //    Reporting functionality
    //
    @SuppressWarnings("rawtypes")
    public void report(UsageRecord usageRecord) {

        if (isEnabled()) {
            // Every record is stored under this reporter's targetId, whatever the record contains.
            recordStore.putRecord(usageRecord, targetId);
            logger.debug("Reporter[{}]: persisting record.", this.targetId);
        } else {
            logger.debug("Reporter[{}] is disabled, discarding record.", this.targetId);
        }
    }


    public <T extends Enum<T>> void report(T event, Date date, UsageInfo info) {
        logger.debug("Reporter[{}]: Packaging usage event, data and info into a Usage Record.", this.targetId);
        // The UsageRecord constructor copies the date, so a null date fails here even when the
        // reporter is disabled.
        report(new UsageRecord<>(event, date, info));
    }

}
