package com.sap.cloud.mobile.foundation.usage;

import java.util.Date;

/**
 * Generic UsageRecord that encapsulates specific usage event and additional information.
 * Custom usage records should encapsulate their own UsageRecord objects following the template
 * described below for _specific_ custom Enumeration types.
 * <code>&lt;T extends Enum&lt;T&gt;&gt; :</code>
 * <p/>
 * <p/>
 * A Feature Usage Enumeration declares values for usage events monitored by the calling application.
 * These Strings are used as keys to parameterize specific usage event values. (see UsageInfo).
 * <p/>
 * Example:
 * enum CatalogueEvent {
 * VIEWED_PRODUCT_DETAILS,
 * ADDED_TO_LIST
 * };
 * static class CatalogueRecord extends UsageRecord&lt;CatalogueEvent&gt; {
 * <p/>
 * CatalogueRecord(CatalogueEvent type, Date date, UsageInfo info) {
 * super(type, date, info);
 * }
 * }
 * <p/>
 * This approach allows you to have specific UsageRecords (i.e. CatalogueRecord); simply passing in your enum eliminates the need to create
 * unique classes for each specific UsageEvent.
 */
public class UsageRecord<T extends Enum<T>> {
    // Usage feature enumeration type
    private T event;

    // Date of record
    private Date date;

    // Additional information to be associated to a particular Usage Event.
    private UsageInfo info;

    /**
     * date must be non-null and is copied, but info is kept by reference. The event is not checked
     * for null.
     */
    public UsageRecord(T type, Date date, UsageInfo info) {
        this.event = type;
        // protective copy on date
        this.date = (Date) date.clone();
        this.info = info;
    }

    public T getEvent() {
        return event;
    }

    /**
     * Provides a defensive copy of the Date object.
     *
     * @return Date object.
     */
    public Date getDate() {
        return (Date) date.clone();
    }

    void setDate(Date date) {
        // Copies the date, so later changes to the argument do not affect the record.
        this.date = new Date(date.getTime());
    }

    public UsageInfo getInfo() {
        return info;
    }

}
