package com.sap.cloud.mobile.foundation.securestore;

import android.content.ContentValues;

class SecureKeyValueStore$SupportedType$3 implements SecureKeyValueStore.Value {
    @Override
    public <T> T get(SecureDatabaseResultSet rs) {
        // Returns null, not 0.0, when the stored value is SQL NULL.
        return (T) rs.getDouble("value");
    }

    @Override
    public void put(ContentValues values, Object o) {
        // The cast throws ClassCastException if the caller passes any type other than Double.
        values.put("value", (Double) o);
        values.put("valueType", SecureKeyValueStore.SupportedType.DOUBLE.databaseType);
    }
}
