package com.sap.cloud.mobile.foundation.networking;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Class for representing the policy for a registration for Lock and Wipe actions based on the amount of time since the last refresh.
 * Direct use of LockWipePolicy in any MobileSDK generated code is deprecated.
 */
@Deprecated
public class LockWipePolicy implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Interface for a callback to handle application lock.
     */
    public interface LockCallback {
        void handleLock();
    }

    /**
     * Interface for a callback to handle application wipe.
     */
    public interface WipeCallback {
        void handleWipe();
    }

    /**
     * The callbacks are transient, so a deserialized policy has none until they are set again.
     */
    private transient LockCallback lockCallback;
    private transient WipeCallback wipeCallback;
    private final boolean enabled;
    private final int lockDays;
    private final int wipeDays;

    /**
     * Creates an empty, disabled LockWipePolicy object.
     */
    public LockWipePolicy() {
        // With enabled false, apply always returns false whatever the day counts.
        this(false, 0, 0, null, null);
    }

    /**
     * Constructs a LockWipePolicy object with three parameters and no callbacks.
     *
     * @param enabled true if the policy is enabled, false otherwise
     * @param lockDays the number of days after which a locking event will be fired, or zero to disable locking
     * @param wipeDays the number of days after which a wiping event will be fired, or zero to disable wiping
     */
    public LockWipePolicy(boolean enabled, int lockDays, int wipeDays) {
        this(enabled, lockDays, wipeDays, null, null);
    }

    /**
     * Constructs a LockWipePolicy object with all of the possible parameters.
     *
     * @param enabled true if the policy is enabled, false otherwise
     * @param lockDays the number of days after which a locking event will be fired, or zero to disable locking
     * @param wipeDays the number of days after which a wiping event will be fired, or zero to disable wiping
     * @param lockCallback the callback method to handle locking, or null
     * @param wipeCallback the callback method to handle wiping, or null
     */
    public LockWipePolicy(boolean enabled, int lockDays, int wipeDays, LockCallback lockCallback, WipeCallback wipeCallback) {
        this.enabled = enabled;
        this.lockDays = lockDays;
        this.wipeDays = wipeDays;
        this.lockCallback = lockCallback;
        this.wipeCallback = wipeCallback;
    }


    /**
     * Sets the lock callback for this object after construction.
     *
     * @param lockCallback the callback method to handle locking
     * @return a reference to the LockWipePolicy object
     */
    public LockWipePolicy setLockCallback(LockCallback lockCallback) {
        this.lockCallback = lockCallback;
        return this;
    }

    /**
     * Sets the wipe callback for this object after construction.
     *
     * @param wipeCallback the callback method to handle wiping
     * @return a reference to the LockWipePolicy object
     */
    public LockWipePolicy setWipeCallback(WipeCallback wipeCallback) {
        this.wipeCallback = wipeCallback;
        return this;
    }

    /**
     * Return whether the policy is enabled for use.
     *
     * @return true if policy is enabled, false otherwise
     */
    public boolean getEnabled() {
        return this.enabled;
    }

    /**
     * Return the number of days after which a locking event will be fired.
     *
     * @return the policy lockDays value
     */
    public int getLockDays() {
        return this.lockDays;
    }

    /**
     * Return the number of days after which a wiping event will be fired.
     *
     * @return the policy wipeDays value
     */
    public int getWipeDays() {
        return this.wipeDays;
    }

    /**
     * Apply the LockWipe policy to the current date and the provided start date.
     *
     * @param startDate start date from which numerically accounted days will be marked, such as registration date or last successful refresh date
     * @return true if the date interval suggests that the policy should be applied, false otherwise
     */
    public boolean apply(Date startDate) {
        Date currentDate = new Date();

        // Wipe is checked before lock, so when both intervals have passed only the wipe callback
        // fires.
        if (enabled && wipeDays > 0 && intervalExceeded(startDate, currentDate, wipeDays)) {
            if (wipeCallback != null) {
                wipeCallback.handleWipe();
            }
            // This returns true even when no callback is registered.
            return true;
        }
        if (enabled && lockDays > 0 && intervalExceeded(startDate, currentDate, lockDays)) {
            if (lockCallback != null) {
                lockCallback.handleLock();
            }
            return true;
        }
        return false;
    }

    private boolean intervalExceeded(Date startDate, Date currentDate, int intervalDays) {
        GregorianCalendar actionDate = new GregorianCalendar();
        actionDate.setTime(startDate);
        // The days are added in calendar terms. Example: a start date of the 1st with wipeDays 30
        // gives the 31st, at the same time of day.
        actionDate.add(Calendar.DAY_OF_YEAR, intervalDays);
        // The check is inclusive: the policy applies exactly at the threshold instant.
        return currentDate.getTime() >= actionDate.getTimeInMillis();
    }

}
