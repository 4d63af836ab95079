/*
 * Holds one usage event's extra details as a string-to-string map kept by UsageInfo, filled
 * through fluent setters that each write one InfoType field and return the same object so calls
 * can chain. AppUsage's behavior events start one with view and add element, action and value only
 * when those are non-empty. AppUsageRecord then adds duration, type and key to the same object
 * before the record is built.
 */
package com.sap.cloud.mobile.foundation.usage;

import java.util.HashMap;
import java.util.Map;

/**
 * A class to hold customer client app specific usage data.
 */
public class AppUsageInfo extends UsageInfo {

    /**
     * Starts from an empty map, so only the fields set afterwards appear in the info.
     */
    public AppUsageInfo() {
        super(new HashMap<String, String>());
    }

    AppUsageInfo(Map<String, String> entries) {
        super(entries);
    }

    /**
     * The map key comes from the InfoType constant rather than a literal, so each setter and
     * InfoType's own lookups use the same key.
     */
    private AppUsageInfo setField(InfoType field, String value) {
        setValue(field.getKey(), value);
        return this;
    }

    // Client side usage fields

    public AppUsageInfo screen(String value) {
        return setField(InfoType.SCREEN, value);
    }

    public AppUsageInfo element(String value) {
        return setField(InfoType.ELEMENT, value);
    }

    public AppUsageInfo view(String value) {
        return setField(InfoType.VIEW, value);
    }

    public AppUsageInfo behavior(String value) {
        return setField(InfoType.BEHAVIOUR, value);
    }

    public AppUsageInfo action(String value) {
        return setField(InfoType.ACTION, value);
    }

    /**
     * Named setCase because case is a Java keyword and cannot be a method name.
     */
    public AppUsageInfo setCase(String value) {
        return setField(InfoType.CASE, value);
    }

    public AppUsageInfo type(String value) {
        return setField(InfoType.TYPE, value);
    }

    public AppUsageInfo result(String value) {
        return setField(InfoType.RESULT, value);
    }

    public AppUsageInfo category(String value) {
        return setField(InfoType.CATEGORY, value);
    }

    public AppUsageInfo key(String value) {
        return setField(InfoType.KEY, value);
    }

    public AppUsageInfo unit(String value) {
        return setField(InfoType.UNIT, value);
    }

    public AppUsageInfo measurement(String value) {
        return setField(InfoType.MEASUREMENT, value);
    }

    public AppUsageInfo value(String value) {
        return setField(InfoType.VALUE, value);
    }

    public AppUsageInfo duration(String value) {
        return setField(InfoType.DURATION, value);
    }

    public AppUsageInfo others(String value) {
        return setField(InfoType.OTHERS, value);
    }

    // WARNING: The list of setter and getters must be kept in sync with InfoType
}
