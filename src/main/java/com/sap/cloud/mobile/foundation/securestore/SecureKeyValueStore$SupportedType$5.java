package com.sap.cloud.mobile.foundation.securestore;

import android.content.ContentValues;

class SecureKeyValueStore$SupportedType$5 implements SecureKeyValueStore.Value {
    @Override
    public <T> T get(SecureDatabaseResultSet rs) {
        // Returns null, not 0, when the stored value is SQL NULL.
        return (T) rs.getInt("value");
    }

    @Override
    public void put(ContentValues values, Object o) {
        // Only an Integer is accepted; a Long or Short fails on the cast.
        values.put("value", (Integer) o);
        values.put("valueType", SecureKeyValueStore.SupportedType.INTEGER.databaseType);
    }
}
