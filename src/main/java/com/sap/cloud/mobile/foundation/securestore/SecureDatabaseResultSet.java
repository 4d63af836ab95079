package com.sap.cloud.mobile.foundation.securestore;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import java.io.Closeable;

/**
 * A {@code SecureDatabaseResultSet} provides access to a table of data generated in response to a
 * query against an encrypted database. Cursor implementations are not required to be synchronized so code
 * using a Cursor from multiple threads should perform its own synchronization when using the Cursor.
 */
public final class SecureDatabaseResultSet implements Closeable {

    /**
     * The encrypted database cursor.
     */
    private Cursor cursor;

    /**
     * Creates an wrapper around an Android Cursor.
     *
     * @param cursor an Android Cursor
     */
    SecureDatabaseResultSet(Cursor cursor) {
        // The result set owns this cursor from here on; close releases it and clears the field.
        this.cursor = cursor;
    }

    /**
     * Move to the next row in the cursor
     *
     * @return {@code true} if the move succeeded, {@code false} if the cursor is already past the last row
     * @throws BackingStoreException if a database access error occurs
     */
    public boolean next() {
        // Fails fast with FileClosedException before the cursor is touched once close has run.
        checkValid();

        boolean hasNext = false;
        try {
            hasNext = cursor.moveToNext();
        } catch (SQLiteException sqle) {
            // The message has no detail of its own; the details travel only in the attached cause.
            throw new BackingStoreException("#next: Got Exception: ",sqle);
        }
        return hasNext;
    }

    /**
     * Returns the zero-based index for the given column name.
     *
     * @param columnName the name of the target column.
     * @return the zero-based column index for the given column name
     * @throws BackingStoreException if the column doesn't exist
     */
    public int columnIndex(String columnName) {
        checkValid();
        // Cursor.getColumnIndex signals an unknown name with -1, not an exception, so the check
        // below turns it into one.
        int columnIndx = cursor.getColumnIndex(columnName);
        if (columnIndx == -1) {
            throw new BackingStoreException("Column index not found for column name " + columnName);
        }

        return columnIndx;
    }

    /**
     * Returns the column name at the given zero-based column index.
     *
     * @param columnIndex the zero-based index of the target column.
     * @return name of the column.
     * @throws BackingStoreException if the column index is out of range
     */
    public String columnName(int columnIndex) {
        checkValid();

        try {
            // An out-of-range index reaches the caller as BackingStoreException rather than as a
            // raw array error.
            return cursor.getColumnName(columnIndex);
        }catch (ArrayIndexOutOfBoundsException aoo) {
            throw new BackingStoreException("Column name not found for column index " + columnIndex, aoo);
        }
    }


    /**
     * Returns the number of rows in the result set.
     *
     * @return the number of rows
     * @throws BackingStoreException if a database access error occurs
     */

    public int count(){
        checkValid();
        try {
            // Counting may run the query to the end, so for a large result this can be a costly
            // call.
            return cursor.getCount();
        } catch (SQLiteException sqle) {
            throw new BackingStoreException("#count: Got Exception: " + sqle.getMessage(), sqle);
        }
    }

    /**
     * Gets indicator if the Db Value is null
     *
     * @param columnIndex the zero-based index of the target column.
     */
    public boolean isColumnValueNull(int columnIndex){
        checkValid();

        // Unlike the named overload, a bad index here is not translated into a
        // BackingStoreException.
        return cursor.isNull(columnIndex);
    }

    /**
     * Gets indicator if the Db Value is null
     *
     * @param columnName the name of the target column
     * @throws BackingStoreException if column not found
     */
    public boolean isColumnValueNull(String columnName){
        return isColumnValueNull(columnIndex(columnName));
    }


    /**
     * Gets the value of the column with the given column index.
     *
     * @param columnIndex the zero-based index of the target column.
     * @return The value of the column. If its {@code null} in database we return a {@code null}
     */
    public String getString(int columnIndex) {
        checkValid();
        // The isNull check comes first so that a SQL NULL comes back as null and not as whatever
        // the cursor would return for it.
        return (cursor.isNull(columnIndex)) ? null: cursor.getString(columnIndex);
    }


    /**
     * Gets the value of the column with the given column name.
     *
     * @param columnName the name of the target column
     * @return The value of the column. If its {@code null} in database we return a {@code null}
     * @throws BackingStoreException if the column is not found
     */

    public String getString(String columnName) {
         return getString(columnIndex(columnName));
    }



    /**
     * Gets the value of the column with the given column index.
     *
     * @param columnIndex the zero-based index of the target column.
     * @return The value of the column in an {@code Integer}. If its {@code null} in database
     * we return a {@code null}
     */
    public Integer getInt(int columnIndex)  {
        checkValid();
        // Returns a boxed Integer so null can stand for SQL NULL; callers that unbox it must
        // handle null.
        return (cursor.isNull(columnIndex)) ? null : cursor.getInt(columnIndex);
    }



    /**
     * Gets the value of the column identified by the given column name.
     *
     * @param   columnName the name of the target column.
     * @return The value of the column in an {@code Integer}. If its {@code null} in database
     * we return a {@code null}
     * @throws BackingStoreException if the column is not found
     */
    public Integer getInt (String columnName) {
        return getInt(columnIndex(columnName));
    }


    /**
     * Gets the value of the column with the given column index.
     *
     * @param   columnIndex the zero-based index of the target column.
     * @return The value of the column. If its null in database we return a {@code null}
     */

    public byte[] getBlob(int columnIndex) {
        checkValid();
        return (cursor.isNull(columnIndex)) ? null : cursor.getBlob(columnIndex);
    }



    /**
     * Gets the value of the column identified by the given column name.
     *
     * @param   columnName the name of the target column.
     * @return The value of the column in a {@code byte []}. If its {@code null} in database
     * we return a {@code null}
     * @throws BackingStoreException if the column is not found
     */
    public byte[] getBlob(String columnName) {
        return getBlob(columnIndex(columnName));
    }


    /**
     * Gets the value of the column with the given column index.
     *
     * @param columnIndex the zero-based index of the target column.
     * @return The value of the column in an {@code Short}. If its {@code null} in database
     * we return a {@code null}
     */
    public Short getInt16(int columnIndex)  {
        checkValid();
        // Values outside the short range come back as whatever Cursor.getShort gives, with no
        // range check here.
        return (cursor.isNull(columnIndex)) ? null : cursor.getShort(columnIndex);
    }

    /**
     * Gets the value of the column identified by the given column name.
     *
     * @param columnName the name of the target column.
     * @return The value of the column in a {@code Short}. If its {@code null} in database
     * we return a {@code null}
     * @throws BackingStoreException if the column is not found
     */

    public Short getInt16(String columnName)  {
        return getInt16(columnIndex(columnName));
    }


    /**
     * Gets the value of the column with the given column index.
     *
     * @param columnIndex the zero-based index of the target column.
     * @return The value of the column in a {@code java.lang.Long}. If its a {@code null} in database
     * we return a {@code null}
     */
    public Long getInt64(int columnIndex) {
        checkValid();
        // Returns a boxed Long so that SQL NULL is kept distinct from zero.
        return (cursor.isNull(columnIndex)) ? null : cursor.getLong(columnIndex);
    }

    /**
     * Gets the value of the column identified by the given column name.
     *
     * @param columnName the name of the target column.
     * @return The value of the column in a {@code java.lang.Long}. If its a {@code null} in database
     * we return a {@code null}
     * @throws BackingStoreException if the column is not found
     */
    public Long getInt64(String columnName) {
        return getInt64(columnIndex(columnName));
    }

    /**
     * Gets the value of the column with the given column index.
     *
     * @param columnIndex the zero-based index of the target column.
     * @return The value of the column in a {@code java.lang.Double}, or {@code null} if it is null in database.
     */
    public Double getDouble(int columnIndex) {
        checkValid();
        return (cursor.isNull(columnIndex)) ? null: cursor.getDouble(columnIndex);
    }


    /**
     * Gets the value of the column with the given column name.
     *
     * @param columnName the name of the target column.
     * @return The value of the column in a {@code java.lang.Double}, or {@code null} if it is null in database.
     * @throws BackingStoreException if the column is not found
     */
    public Double getDouble(String columnName) {
        return getDouble(columnIndex(columnName));
    }


    /**
     * Gets the value of the column with the given column index.
     *
     * @param columnIndex  the zero-based index of the target column.
     * @return The value of the column in a {@code java.lang.Float}, or {@code null} if it is null in database.
     */
    public Float getFloat(int columnIndex) {
        checkValid();
        return (cursor.isNull(columnIndex)) ? null : cursor.getFloat(columnIndex);
    }


    /**
     * Gets the value of the column with the given column name.
     *
     * @param columnName the name of the target column.
     * @return The value of the column in a {@code java.lang.Float}, or {@code null} if it is null in database.
     * @throws BackingStoreException if the column is not found
     */
    public Float getFloat(String columnName) {
        return getFloat(columnIndex(columnName));
    }


    /**
     * Close the {@code SecureDatabaseResultSet} immediately.
     */
    @Override
    public void close() {
        // The null check makes repeated close calls harmless, and nulling the field makes later
        // accessors fail in checkValid.
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    /**
     * Gets the value of the column with the given column name.
     *
     * @param columnName the name of the target column.
     * @return The value of the column in an {@code boolean}
     * @throws BackingStoreException if the column is not found
     */
    public boolean getBoolean(String columnName) {
        return getBoolean(columnIndex(columnName));
    }

     /**
     * Gets the value of the column with the given column index.
     *
     * @param columnIndex the zero-based index of the target column.
     * @return The value of the column in an {@code boolean}
     */
    public boolean getBoolean(int columnIndex)  {
        // Unboxes getInt, so a NULL column throws NullPointerException here; any non-zero value
        // reads as true.
        return getInt(columnIndex) != 0;
    }

    private void checkValid(){
        // A cursor closed from elsewhere is treated the same as one released by close.
        if (cursor == null || cursor.isClosed()) {
            throw new FileClosedException("ResultSet is not valid-- Database file is closed.");
        }
    }

    Cursor getCursor(){
        return cursor;
    }

    /**
     * Swapping the cursor does not close the old one; the caller stays responsible for it.
     */
    void setCursor(Cursor cursor){
        this.cursor = cursor;
    }
}
