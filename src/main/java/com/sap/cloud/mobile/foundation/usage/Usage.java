/*
 * Keeps one UsageReporter per target ID, each built over the single UsageStore passed to the
 * constructor. getReporter reuses a registered reporter or creates, registers and enables a new
 * one, and unregisterReporter removes a reporter and disables it. Every method that touches the
 * reporter map is synchronized on the instance, so lookups, inserts and removals cannot
 * interleave. getTargetIdentifiers joins the live registrations with the IDs the store reports.
 */
package com.sap.cloud.mobile.foundation.usage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Usage {
    private static final Logger logger = LoggerFactory.getLogger(Usage.class);
    private UsageStore recordStore;

    /**
     * Keyed by target ID and holds at most one reporter per ID. A later registration for the same
     * ID replaces the earlier entry without disabling it.
     */
    private HashMap<String, UsageReporter> usageReporterHashMap = new HashMap<>();

    /**
     * Returns a new instance of {@code Usage}.
     */
    public Usage(UsageStore store) {
        Objects.requireNonNull(store);
        this.recordStore = store;
        logger.debug("Initialized Usage with custom Usage Store.");
    }

    public UsageStore getStore() {
        return this.recordStore;
    }

    /* Returns a new instance of Usage reporter if the reporter with the unique target identifier does not exist.
     * This also registers the reporter.
     *
     * */
    public synchronized UsageReporter getReporter(String targetId) {
        Objects.requireNonNull(targetId);
        if (targetId.isEmpty())
            throw new IllegalArgumentException("Usage#getReporter: Target ID is null/empty.");

        logger.debug("Returning Usage Reporter for Target[{}].", targetId);

        UsageReporter reporter;
        if (usageReporterHashMap.containsKey(targetId)) {
            logger.debug("Found existing Usage Reporter for Target[{}].", targetId);
            reporter = usageReporterHashMap.get(targetId);
            return reporter;
        }
        // The new reporter shares this instance's store. Registering it also enables it, so a
        // fresh reporter is returned already enabled.
        reporter = new UsageReporter(targetId, this.recordStore);
        this.registerReporter(reporter);

        return reporter;
    }

    public synchronized void registerReporter(UsageReporter reporter) {
        String targetId = reporter.getTargetId();
        usageReporterHashMap.put(targetId, reporter);
        reporter.setEnabled(true);
        logger.debug("Registered new Reporter[{}].", targetId);
    }

    public synchronized void unregisterReporter(String targetId) {
        Objects.requireNonNull(targetId);
        if (targetId.isEmpty())
            throw new IllegalArgumentException("Usage#unregisterReporter: null/empty target ID.");

        // An unknown ID is not an error: remove returns null and only a debug line is logged.
        UsageReporter reporter = usageReporterHashMap.remove(targetId);
        if (reporter != null) {
            reporter.setEnabled(false);
            logger.debug("Unregistered Reporter[{}].", targetId);
        } else {
            logger.debug("Unregister: Reporter[{}] not found.", targetId);
        }
    }

    /**
     * Get a list consisting of the persisted Usage targetIds and the current registered targetIdentifiers.
     *
     * @return a String array of targetIds.
     */
    public synchronized String[] getTargetIdentifiers() {
        String storedTargets[] = recordStore.getTargetIdentifiers();
        String reportedTargets[] = usageReporterHashMap.keySet().toArray(new String[0]);

        // The set drops duplicates, so an ID that is both registered and stored appears once. For
        // example, registered {a, b} and stored {b, c} give {a, b, c}, in no fixed order.
        HashSet<String> targetIdHashSet = new HashSet<>(Arrays.asList(reportedTargets));
        for (String targetId : storedTargets) {
            targetIdHashSet.add(targetId);
            logger.debug("#getTargetIdentifiers: merging persisted TargetID[{}].", targetId);
        }
        return targetIdHashSet.toArray(new String[0]);
    }
}
