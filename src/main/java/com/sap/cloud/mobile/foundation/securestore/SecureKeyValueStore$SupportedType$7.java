package com.sap.cloud.mobile.foundation.securestore;

import android.content.ContentValues;

class SecureKeyValueStore$SupportedType$7 implements SecureKeyValueStore.Value {
    @Override
    public <T> T get(SecureDatabaseResultSet rs) {
        // Reads the value through the 16-bit getter, which returns null for SQL NULL.
        return (T) rs.getInt16("value");
    }

    @Override
    public void put(ContentValues values, Object o) {
        // The valueType column records SHORT, so the value can be read back with the matching
        // getter.
        values.put("value", (Short) o);
        values.put("valueType", SecureKeyValueStore.SupportedType.SHORT.databaseType);
    }
}
