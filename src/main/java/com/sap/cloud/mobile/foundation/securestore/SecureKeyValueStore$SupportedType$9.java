package com.sap.cloud.mobile.foundation.securestore;

import android.content.ContentValues;

class SecureKeyValueStore$SupportedType$9 implements SecureKeyValueStore.Value {
    @Override
    public <T> T get(SecureDatabaseResultSet rs) {
        // The array is returned as the cursor provides it, or null if the stored value is SQL
        // NULL.
        return (T) rs.getBlob("value");
    }

    @Override
    public void put(ContentValues values, Object o) {
        // valueType marks the blob as BYTE_ARRAY, keeping it apart from serialized objects, which
        // share the same column.
        values.put("value", (byte[]) o);
        values.put("valueType", SecureKeyValueStore.SupportedType.BYTE_ARRAY.databaseType);
    }
}
