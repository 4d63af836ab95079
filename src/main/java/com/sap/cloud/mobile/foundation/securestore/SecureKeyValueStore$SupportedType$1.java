package com.sap.cloud.mobile.foundation.securestore;

import android.content.ContentValues;

/**
 * Booleans are written through ContentValues and read back through getBoolean, so they come back
 * as 0 or non-zero integers.
 */
class SecureKeyValueStore$SupportedType$1 implements SecureKeyValueStore.Value {
    @Override
    public <T> T get(SecureDatabaseResultSet rs) {
        // A NULL stored value makes getBoolean throw rather than return null.
        return (T) Boolean.valueOf(rs.getBoolean("value"));
    }

    @Override
    public void put(ContentValues values, Object o) {
        values.put("value", (Boolean) o);
        values.put("valueType", SecureKeyValueStore.SupportedType.BOOLEAN.databaseType);
    }
}
