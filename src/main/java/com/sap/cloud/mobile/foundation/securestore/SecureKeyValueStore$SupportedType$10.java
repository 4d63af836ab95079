package com.sap.cloud.mobile.foundation.securestore;

import android.content.ContentValues;

class SecureKeyValueStore$SupportedType$10 implements SecureKeyValueStore.Value {
    @Override
    public <T> T get(SecureDatabaseResultSet rs) {
        // Null data means the stored value was SQL NULL, and it is returned as null without
        // deserializing.
        byte[] data = rs.getBlob("value");
        return data != null ? (T) SecureKeyValueStore.deserialize(data) : null;
    }

    @Override
    public void put(ContentValues values, Object o) {
        // serialize fills in the ContentValues itself, including the type column, so nothing else
        // is set here.
        SecureKeyValueStore.serialize(values, o);
    }
}
