package com.sap.cloud.mobile.foundation.securestore;

import android.content.ContentValues;

class SecureKeyValueStore$SupportedType$6 implements SecureKeyValueStore.Value {
    @Override
    public <T> T get(SecureDatabaseResultSet rs) {
        // Reads the value through the 64-bit getter, so no precision is lost on the way back.
        return (T) rs.getInt64("value");
    }

    @Override
    public void put(ContentValues values, Object o) {
        // The cast requires a boxed Long; an Integer does not widen and throws ClassCastException.
        values.put("value", (Long) o);
        values.put("valueType", SecureKeyValueStore.SupportedType.LONG.databaseType);
    }
}
