package com.sap.cloud.mobile.foundation.usage;

import java.util.Map;
import java.util.Objects;

/**
 * Usage information class.
 *
 * A feature or event record can contain one or more information key-value pairs expressed as an instance of UsageInfo.
 */
public class UsageInfo {
    /**
     * The caller's map is held by reference. setValue and setValues write into it, so it must be
     * mutable.
     */
    private Map<String, String> infoValues;

    /**
     * Constructs a UsageInfo object containing the specified value in the map.
     *
     * @param values Map of enums description  and value
     */
    public UsageInfo(Map<String, String> values) {

        // A null map is rejected, but an empty one is accepted.
        Objects.requireNonNull(values);
        infoValues = values;
    }

    /**
     * Gives ability to set individual field name and value.
     *
     * @param field field name
     * @param value field value
     * @return UsageInfo instance
     */
    public UsageInfo setValue(String field, String value) {

        Objects.requireNonNull(field);
        Objects.requireNonNull(value);

        // Null arguments have already failed above with NullPointerException. Here only empty
        // strings are rejected.
        if (field.isEmpty() || value.isEmpty()) {
            throw new IllegalArgumentException("UsageInfo#setField: null/empty parameters.");
        }
        infoValues.put(field, value);
        return this;
    }

    /**
     * Gives ability to set map of field-name and value
     *
     * @param values map of field-name and value
     * @return UsageInfo return instance
     */
    public UsageInfo setValues(Map<String, String> values) {

        Objects.requireNonNull(values);
        infoValues.putAll(values);
        return this;
    }

    /**
     * Returns value corresponding to the field name.
     *
     * @param field the field name
     * @return the value of the field-name
     */

    public String getValue(String field) {
        return infoValues.get(field);
    }

    /**
     * Returns information field-name and value.
     *
     * @return infoValues which stores a set of key(String)-value(String) pairs of UsageInfo.
     */
    public Map<String, String> getValues() {
        // Returns the live map, so changes made by the caller show up in this UsageInfo.
        return infoValues;
    }
}
