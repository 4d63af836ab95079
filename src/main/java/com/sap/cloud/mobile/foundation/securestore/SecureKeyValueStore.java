/*
 * Stores typed values under string keys in one table of an encrypted SecureDatabaseStore, one row
 * per key with a value column and an integer type code. put asks SupportedType.forValue for the
 * first matching type, lets that type fill the ContentValues and inserts the row. The reading
 * methods look up the row, map its code back through forDatabaseType and let that type read the
 * value, with the typed getters refusing a different stored type. Objects of no other supported
 * type go through Java serialization into a blob. The store must be opened with open before any
 * read or write.
 */
package com.sap.cloud.mobile.foundation.securestore;

import android.content.ContentValues;
import android.content.Context;

import com.sap.cloud.mobile.foundation.common.EncryptionError;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A key-value store kept in an encrypted {@link SecureDatabaseStore}. Each key holds one value of a
 * {@link SupportedType}; the type is stored beside the value, so {@link #get(String)} gives the
 * value back as the type it was put with.
 */
public class SecureKeyValueStore {

    private static final Logger LOGGER = LoggerFactory.getLogger(SecureKeyValueStore.class);
    /**
     * Handed to SecureDatabaseStore together with the callback that creates the table.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "key_value_store";
    private static final String COLUMN_KEY = "key";
    /**
     * The enum constants write the literal names "value" and "valueType", so these two constants
     * and those literals must stay equal.
     */
    private static final String COLUMN_VALUE = "value";
    private static final String COLUMN_VALUE_TYPE = "valueType";

    /**
     * Every public method delegates to this database; reads and writes need it opened first
     * through open.
     */
    private final SecureDatabaseStore store;

    /**
     * Reads and writes the value of one {@link SupportedType}: {@link #put} fills the value and
     * value type columns, {@link #get} reads the value from the current row.
     */
    interface Value {
        <T> T get(SecureDatabaseResultSet rs);

        /**
         * From put, o is a value that forValue matched to this constant, or null only for STRING.
         */
        void put(ContentValues values, Object o);
    }

    /**
     * The types of values the store keeps, with the code stored for each in the value type column.
     * A value is put as the first type it is an instance of, so objects of other classes are
     * stored as {@link #SERIALIZABLE}.
     */
    enum SupportedType implements Value {
        /**
         * Booleans are written through ContentValues and read back through getBoolean, so they come back
         * as 0 or non-zero integers.
         */
        BOOLEAN(1, Boolean.class) {
            @Override
            public <T> T get(SecureDatabaseResultSet rs) {
                // A NULL stored value makes getBoolean throw rather than return null.
                return (T) Boolean.valueOf(rs.getBoolean("value"));
            }

            // Only reached with a non-null Boolean, since forValue sends null to STRING; code 1 in
            // the type column selects this constant again on read.
            @Override
            public void put(ContentValues values, Object o) {
                values.put("value", (Boolean) o);
                values.put("valueType", SecureKeyValueStore.SupportedType.BOOLEAN.databaseType);
            }
        },
        BYTE(2, Byte.class) {
            // If getString gives null, requireNonNull throws NullPointerException rather than
            // returning null.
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
        },
        DOUBLE(3, Double.class) {
            @Override
            public <T> T get(SecureDatabaseResultSet rs) {
                // Returns null, not 0.0, when the stored value is SQL NULL.
                return (T) rs.getDouble("value");
            }

            // From put the value has already matched Double.class, so the cast holds; put("k",
            // 1.5) arrives as a boxed Double and is stored under code 3.
            @Override
            public void put(ContentValues values, Object o) {
                // The cast throws ClassCastException if the caller passes any type other than Double.
                values.put("value", (Double) o);
                values.put("valueType", SecureKeyValueStore.SupportedType.DOUBLE.databaseType);
            }
        },
        /**
         * Example: put("k", 1.5f) boxes to Float and is stored under code 4, while 1.5 without the
         * suffix is a Double and goes to DOUBLE.
         */
        FLOAT(4, Float.class) {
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
        },
        /**
         * Example: put("k", 42) boxes to Integer; BOOLEAN, BYTE, DOUBLE and FLOAT do not match it,
         * so forValue returns this constant with code 5.
         */
        INTEGER(5, Integer.class) {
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
        },
        /**
         * Example: put("k", 42L) is stored under code 6, and getInt on that key then throws
         * because the stored type is LONG, not INTEGER.
         */
        LONG(6, Long.class) {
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
        },
        /**
         * No typed getter asks for SHORT, so a Short value is read back only through the generic
         * get.
         */
        SHORT(7, Short.class) {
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
        },
        /**
         * Also the type of a null value, so put(key, null) writes a NULL value under code 8 that
         * getString accepts.
         */
        STRING(8, String.class) {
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
        },
        /**
         * A byte[] is also Serializable and forValue takes the first match, so this constant must
         * stay before SERIALIZABLE or arrays would be stored as serialized objects.
         */
        BYTE_ARRAY(9, byte[].class) {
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
        },
        /**
         * The catch-all kept last: String, the wrapper classes and byte[] are all Serializable, so
         * any constant placed after this one could never be chosen by forValue.
         */
        SERIALIZABLE(10, Serializable.class) {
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
        };

        /**
         * The code of this type in the value type column.
         */
        final int databaseType;

        /**
         * The class whose instances are stored as this type.
         */
        private final Class<?> valueClass;

        /**
         * Codes are stored in every row, so changing or reusing one makes existing rows read as
         * another type or fail in forDatabaseType.
         */
        SupportedType(int databaseType, Class<?> valueClass) {
            this.databaseType = databaseType;
            this.valueClass = valueClass;
        }

        /**
         * @return the type of the given value; a null value is stored as a null {@link #STRING}.
         * @throws TypeConversionException when the value is of no supported type
         */
        static SupportedType forValue(Object o) {
            // isInstance is false for null on every type, so null has to be settled before the
            // loop.
            if (o == null) {
                return STRING;
            }
            // values() is in declaration order and the first match wins; for 42 the loop passes
            // BOOLEAN to FLOAT and stops at INTEGER.
            for (SupportedType type : values()) {
                if (type.valueClass.isInstance(o)) {
                    return type;
                }
            }
            // Reached only for an object that is not Serializable and matches no other type, such
            // as a plain Object.
            throw new TypeConversionException("Unsupported value type: " + o.getClass().getName());
        }

        /**
         * @return the type stored under the given code
         * @throws TypeConversionException when no type has the code
         */
        static SupportedType forDatabaseType(int databaseType) {
            // Linear search over the ten codes, e.g. 6 gives LONG; a code outside 1 to 10 reaches
            // the throw below.
            for (SupportedType type : values()) {
                if (type.databaseType == databaseType) {
                    return type;
                }
            }
            throw new TypeConversionException("Unknown value type code: " + databaseType);
        }
    }

    /**
     * Creates the store; it still has to be opened with {@link #open(byte[])}.
     *
     * @param context The Android context
     * @param storeName The name of the store's database file
     */
    public SecureKeyValueStore(final Context context, final String storeName) {
        // The key is the TEXT PRIMARY KEY, so a key has at most one row, which the single-row read
        // in get relies on; IF NOT EXISTS leaves an existing table as it is.
        final CreateDatabaseCallback callback = new CreateDatabaseCallback() {
            @Override
            public void onCreate(SecureDatabaseStore store) {
                // The value column has no declared type, so each value keeps the storage class it
                // was written with (text, integer, real or blob).
                store.executeUpdate("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                        COLUMN_KEY + " TEXT PRIMARY KEY, " +
                        COLUMN_VALUE + ", " +
                        COLUMN_VALUE_TYPE + " INTEGER);");
                LOGGER.debug("Created key-value store.");
            }

            @Override
            public void onUpgrade(SecureDatabaseStore store, int oldVersion, int newVersion) {
            }
        };
        this.store = new SecureDatabaseStore(context, storeName, DATABASE_VERSION, callback);
    }

    /**
     * Opens the store using the provided encryption key.
     *
     * @param encryptionKey The encryption key; null or empty uses the store's auto-encryption key.
     * @throws OpenFailureException when the store cannot be opened, for example with a wrong key
     */
    public void open(final byte[] encryptionKey) throws OpenFailureException {
        // Until this succeeds the read and write methods have no open database to work with.
        store.open(encryptionKey);
    }

    /**
     * @return {@code true} if the store is open; {@code false} otherwise.
     */
    public boolean isOpen() {
        return store.isOpen();
    }

    /**
     * Closes the store.
     */
    public void close() {
        store.close();
    }

    /**
     * @return {@code true} if the store's database file exists.
     */
    public boolean storeExists() {
        // Checks for the file, so it can be true while the store is closed.
        return store.storeExists();
    }

    /**
     * Closes the store and deletes its database file and its auto-encryption key.
     *
     * @param context The Android context
     */
    public void deleteStore(final Context context) {
        store.deleteStore(context);
    }

    /**
     * Changes the encryption key of the open store.
     *
     * @param newEncryptionKey The new encryption key; null uses the store's auto-encryption key.
     * @throws EncryptionError when the key cannot be changed
     */
    public void changeEncryptionKey(final byte[] newEncryptionKey) throws EncryptionError {
        store.changeEncryptionKey(newEncryptionKey);
    }

    /**
     * Puts a value for a key, replacing the key's old value.
     *
     * @param key The key.
     * @param value A value of a {@link SupportedType}, or null.
     * @throws TypeConversionException when the value is of no supported type
     */
    public void put(final String key, final Object value) {
        // Choosing the type first means an unsupported value throws before any column is built or
        // written.
        SupportedType type = SupportedType.forValue(value);
        ContentValues values = new ContentValues();
        values.put(COLUMN_KEY, key);
        // The type writes both the value and its code, so every row carries the code that get maps
        // back later.
        type.put(values, value);
        // The insert replaces the row of an existing key, since the key is the primary key.
        store.executeInsert(TABLE_NAME, values);
        // Only the type is logged; the key and the value stay out of the log.
        LOGGER.debug("Put a value of type {}.", type);
    }

    /**
     * @param key The key.
     * @return The key's value as the type it was put with, or null if the key is not found.
     */
    public <T> T get(final String key) {
        // With no expected type any stored type is accepted, the only public way to read BYTE,
        // DOUBLE, SHORT and BYTE_ARRAY values; T is not checked, so a wrong T fails with
        // ClassCastException where the caller uses the result.
        return get(key, null);
    }

    /**
     * @return The key's String value, or null if the key is not found.
     * @throws TypeConversionException when the key holds a value of another type
     */
    public String getString(final String key) {
        return get(key, SupportedType.STRING);
    }

    /**
     * @return The key's Serializable value, or null if the key is not found.
     * @throws TypeConversionException when the key holds a value of another type
     */
    public Serializable getSerializable(final String key) {
        // A String or Integer is Serializable in Java but was stored under its own code, so this
        // getter refuses it; only values stored as SERIALIZABLE pass.
        return get(key, SupportedType.SERIALIZABLE);
    }

    /**
     * @return The key's Integer value, or null if the key is not found.
     * @throws TypeConversionException when the key holds a value of another type
     */
    public Integer getInt(final String key) {
        // A key put with a Long or Short is refused here even when its number would fit an
        // Integer.
        return get(key, SupportedType.INTEGER);
    }

    /**
     * @return The key's Long value, or null if the key is not found.
     * @throws TypeConversionException when the key holds a value of another type
     */
    public Long getInt64(final String key) {
        return get(key, SupportedType.LONG);
    }

    /**
     * @return The key's Float value, or null if the key is not found.
     * @throws TypeConversionException when the key holds a value of another type
     */
    public Float getFloat(final String key) {
        // A value put as a Double, such as 1.5 without the f suffix, is refused here.
        return get(key, SupportedType.FLOAT);
    }

    /**
     * @return The key's Boolean value, or null if the key is not found.
     * @throws TypeConversionException when the key holds a value of another type
     */
    public Boolean getBoolean(final String key) {
        return get(key, SupportedType.BOOLEAN);
    }

    /**
     * Removes a key and its value.
     *
     * @param key The key.
     */
    public void remove(final String key) {
        // The key is bound as a parameter instead of joined into the SQL text; a key that is
        // absent matches no rows.
        store.executeUpdate("DELETE FROM " + TABLE_NAME + " WHERE " + COLUMN_KEY + " = ?", key);
    }

    /**
     * Removes all keys and their values.
     */
    public void removeAll() {
        // Deletes the rows but keeps the table, so the store stays usable afterwards.
        store.executeUpdate("DELETE FROM " + TABLE_NAME);
    }

    /**
     * @return The keys of the store.
     */
    public List<String> keys() {
        List<String> keys = new ArrayList<>();
        // The query selects only the key column, so index 0 reads it; with no ORDER BY the list
        // order is whatever the database yields, and the result set is closed even if reading
        // fails.
        try (SecureDatabaseResultSet rs = store.executeQuery("SELECT " + COLUMN_KEY + " FROM " + TABLE_NAME)) {
            while (rs.next()) {
                keys.add(rs.getString(0));
            }
        }
        return keys;
    }

    /**
     * Reads a key's value; with an expected type, a value stored as another type is refused.
     */
    private <T> T get(final String key, final SupportedType expected) {
        // try-with-resources closes the result set on every return and throw below.
        try (SecureDatabaseResultSet rs = store.executeQuery("SELECT " + COLUMN_VALUE + ", " + COLUMN_VALUE_TYPE +
                " FROM " + TABLE_NAME + " WHERE " + COLUMN_KEY + " = ?", key)) {
            // An absent key returns null before the type check, so getInt on a missing key gives
            // null rather than throwing.
            if (!rs.next()) {
                return null;
            }
            // The stored code picks the reader, e.g. code 3 reads through getDouble.
            SupportedType type = SupportedType.forDatabaseType(rs.getInt(COLUMN_VALUE_TYPE));
            // Example: a key put with 42L holds code 6, so getInt, expecting INTEGER, throws "The
            // value is stored as LONG, not as INTEGER."
            if (expected != null && type != expected) {
                throw new TypeConversionException("The value is stored as " + type + ", not as " + expected + ".");
            }
            return type.get(rs);
        }
    }

    /**
     * Writes the serialized object into the value column and marks it as {@link SupportedType#SERIALIZABLE}.
     *
     * @throws TypeConversionException when the object cannot be serialized
     */
    static void serialize(final ContentValues values, final Object o) {
        // The object stream writes its header into bos when created and flush pushes buffered data
        // through, so toByteArray holds the whole stream; a Serializable object with a field that
        // cannot be serialized fails with NotSerializableException, an IOException caught below.
        try (final ByteArrayOutputStream bos = new ByteArrayOutputStream();
             final ObjectOutputStream oos = new ObjectOutputStream(bos)) {
            oos.writeObject(o);
            oos.flush();
            values.put(COLUMN_VALUE, bos.toByteArray());
            values.put(COLUMN_VALUE_TYPE, SupportedType.SERIALIZABLE.databaseType);
        } catch (final IOException ioe) {
            throw new TypeConversionException("Error serializing value", ioe);
        }
    }

    /**
     * @return the object the bytes were serialized from
     * @throws TypeConversionException when the data cannot be deserialized
     */
    static Object deserialize(final byte[] data) {
        try (final ByteArrayInputStream bis = new ByteArrayInputStream(data);
             final ObjectInputStream ois = new ObjectInputStream(bis)) {
            // A class not present at run time gives ClassNotFoundException and corrupt bytes give
            // an IOException; both are wrapped in TypeConversionException.
            return ois.readObject();
        } catch (final IOException | ClassNotFoundException e) {
            throw new TypeConversionException("Unable to retrieve Serializable object", e);
        }
    }
}
