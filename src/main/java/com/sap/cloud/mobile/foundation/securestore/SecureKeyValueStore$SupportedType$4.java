package com.sap.cloud.mobile.foundation.securestore;

import android.content.ContentValues;

class SecureKeyValueStore$SupportedType$4 implements SecureKeyValueStore.Value {
    @Override
    public <T> T get(SecureDatabaseResultSet rs) {
        // Returns null, not 0, when the stored value is SQL NULL.
        return (T) rs.getFloat("value");
    }

    @Override
    public void put(ContentValues values, Object o) {
        // The cast requires a Float; a Double passed here fails with ClassCastException instead of
        // being narrowed.
        values.put("value", (Float) o);
        values.put("valueType", SecureKeyValueStore.SupportedType.FLOAT.databaseType);
    }
}
