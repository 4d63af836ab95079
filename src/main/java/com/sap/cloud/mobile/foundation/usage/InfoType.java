package com.sap.cloud.mobile.foundation.usage;

import android.util.JsonReader;
import android.util.JsonWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Enum representing an AppUsage Info Type and its String symbol.
 */
enum InfoType {
    TYPE("type"),
    KEY("key"),
    TIME("time"),
    DURATION("duration"),
    SCREEN("screen"),
    VIEW("view"),
    ELEMENT("element"),
    ACTION("action"),
    /**
     * The constant name and its key are spelled differently (as with CASE and "cases"); only the
     * key string reaches the JSON.
     */
    BEHAVIOUR("behavior"),
    CASE("cases"),
    CATEGORY("category"),
    RESULT("result"),
    UNIT("unit"),
    MEASUREMENT("measurement"),
    VALUE("value"),
    OTHERS( "others");

    private String key;
    /**
     * Reverse lookup from JSON key to constant, filled once when the enum class loads.
     */
    static HashMap<String, InfoType> map = new HashMap<>();

    static {
        for (InfoType type : InfoType.values()) {
            map.put(type.getKey(),type);
        }
    }

    InfoType(String key) {
        this.key = key;
    }

    String getKey() {
        return key;
    }

    /**
     * Returns null for a key that matches no constant.
     */
    static InfoType getType(String key) {
        return map.get(key);
    }

    /**
     * Set the associated value of the AppUsage Info Type.
     * @param appUsageInfo containing the info field.
     * @param value String value to be set against the specified info field.
     */
    void setValue(UsageInfo appUsageInfo, String value) {
        appUsageInfo.setValue(key, value);
    }

    /**
     * Return the value associated with the AppUsage Info Type.
     * @param appUsageInfo containing the info field.
     * @return the String value associated with the specified info field.
     */
    String getValue(UsageInfo appUsageInfo) {
        return appUsageInfo.getValue(key);
    }
    /**
     * Utility to write the value of this info field from the in-memory map to JSON
     * @param writer       instance
     * @param jsonElements in-memory map
     * @throws IOException
     */
    void writeJson(JsonWriter writer, Map<String, String> jsonElements) throws IOException {
        // The name is written even when the map has no entry for this key, in which case a null
        // value follows.
        writer.name(key).value(jsonElements.get(key));
    }

    /**
     * Utility to read the value of this info field from AppUsage JSON
     * @param jsonReader JSON format Usage info.
     * @return the String value read.
     * @throws IOException
     */
    String readJson(JsonReader jsonReader) throws IOException {
        // A number token comes back in its string form; other token types make the reader throw.
        return jsonReader.nextString();
    }
}
