package com.sap.cloud.mobile.foundation.usage;

import android.os.Build;
import android.util.JsonWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Defines required information for each session record.
 * <br><br>
 * This does <b>not</b> include date and time info.
 * <br><br>
 * The following session information is provided:
 * <br><br>
 * - Application ID
 * <br>
 * - Application Version
 * <br>
 * - Device Identifier
 * <br>
 * - Device Model
 * <br>
 * - Device Model Version
 * <br>
 * - Environment, with value either "Simulator" or "Device"
 * <br>
 * - Platform
 * <br>
 * - Platform Version
 * <br>
 * - Session Identifier
 *
 */
enum DefaultSessionInfo {
    /**
     * Each constant holds the JSON key it writes. Changing a key changes the uploaded field name
     * and the keys in the map built by get.
     */
    APPLICATION_ID("application"),
    APPLICATION_VERSION("appVersion"),
    DEVICE_IDENTIFIER("deviceID"),
    DEVICE_MODEL("deviceModel"),
    DEVICE_MODEL_VERSION("deviceModelVersion"),
    ENVIRONMENT("environment"),
    PLATFORM("platform"),
    PLATFORM_VERSION("platformVersion"),
    SESSION_IDENTIFIER("sessionId"),
    /**
     * Not filled in by get and not written by the static writeJson, so writing it from that map
     * produces a null value.
     */
    ANONYMOUS("anonymous");

    private static final String DEVICE_PLATFORM = "Android";



    private String key;

    DefaultSessionInfo(String theKey) {
        this.key = theKey;
    }

    String getKey() {
        return key;
    }

    /**
     * Writes a JSON null when the map has no entry for this key.
     */
    void writeJson(JsonWriter writer, Map<String, String> data) throws IOException {
        writer.name(key).value(data.get(key));
    }

    void writeJson(JsonWriter writer, String value) throws IOException {
        writer.name(key).value(value);
    }

    /**
     * <p>Writes the application and device information as "appInfo" and "deviceInfo" JSON objects.
     * @param writer The JSON writer to write to.
     * @param appId The application identifier
     * @param appVersion The application version.
     * @param deviceId The identifier of the device
     */
    static void writeJson(JsonWriter writer, String appId, String appVersion, String deviceId)
            throws IOException {
        // Calling get also creates a new random session ID. writeJson does not write that ID, so
        // the ID is discarded here.
        HashMap<String, String> data = DefaultSessionInfo.get(appId, appVersion, deviceId);
        writer.name("appInfo").beginObject();
        APPLICATION_ID.writeJson(writer, data);
        APPLICATION_VERSION.writeJson(writer, data);
        writer.endObject();
        writer.name("deviceInfo").beginObject();
        PLATFORM.writeJson(writer, data);
        PLATFORM_VERSION.writeJson(writer, data);
        DEVICE_MODEL.writeJson(writer, data);
        DEVICE_MODEL_VERSION.writeJson(writer, data);
        ENVIRONMENT.writeJson(writer, data);
        DEVICE_IDENTIFIER.writeJson(writer, data);
        writer.endObject();

    }

    /**
     * <p>Returns values for all keys for this class as a map of key/value pairs.
     *
     * @param appId The application identifier
     * @param appVersion The application version.
     * @param deviceId The identifier of the device
     * @return a map representing the keys/value pairs of this DefaultSessionInfo instance
     */
    static HashMap<String, String>  get(String appId, String appVersion, String deviceId) {
        HashMap<String, String> map = new HashMap<>();
        map.put(APPLICATION_ID.getKey(), appId);
        map.put(APPLICATION_VERSION.getKey(), appVersion);
        // A new UUID is made on every call, so two calls never share a session ID.
        map.put(SESSION_IDENTIFIER.getKey(), UUID.randomUUID().toString());
        map.put(DEVICE_IDENTIFIER.getKey(), deviceId);
        map.put(DEVICE_MODEL.getKey(), android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL);

        // The device model version is not available, so 'null' is reported.
        map.put(DEVICE_MODEL_VERSION.getKey(), "null");

        map.put(ENVIRONMENT.getKey(), DeviceInfoUtil.getSimulatorOrDevice());

        map.put(PLATFORM.getKey(), DEVICE_PLATFORM);
        map.put(PLATFORM_VERSION.getKey(), android.os.Build.VERSION.RELEASE);
        return map;
    }


}
