package com.sap.cloud.mobile.foundation.securestore;

import android.content.ContentValues;

import java.util.Objects;

class SecureKeyValueStore$SupportedType$2 implements SecureKeyValueStore.Value {
    @Override
    public <T> T get(SecureDatabaseResultSet rs) {
        // Bytes are stored as decimal text; for example (byte) -5 is stored as "-5" and read back
        // with Byte.valueOf.
        return (T) Byte.valueOf(Objects.requireNonNull(rs.getString("value")));
    }

    @Override
    public void put(ContentValues values, Object o) {
        // String.valueOf keeps the sign, so negative bytes round-trip through the text form.
        values.put("value", String.valueOf(o));
        values.put("valueType", SecureKeyValueStore.SupportedType.BYTE.databaseType);
    }
}
