package com.sap.cloud.mobile.foundation.securestore;

import android.content.ContentValues;

class SecureKeyValueStore$SupportedType$8 implements SecureKeyValueStore.Value {
    @Override
    public <T> T get(SecureDatabaseResultSet rs) {
        // Returns the text as stored, or null if the stored value is SQL NULL.
        return (T) rs.getString("value");
    }

    @Override
    public void put(ContentValues values, Object o) {
        // A null String is written as SQL NULL and reads back as null.
        values.put("value", (String) o);
        values.put("valueType", SecureKeyValueStore.SupportedType.STRING.databaseType);
    }
}
