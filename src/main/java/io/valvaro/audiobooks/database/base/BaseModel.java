/*
 * Base of models that BookDatabase stores and CursorMapper rebuilds: a subclass names its table
 * and converts itself to and from a row.
 */
package io.valvaro.audiobooks.database.base;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

/**
 * A row of one table: rowid plus the columns that toContentValues writes and parseCursor reads.
 */
public abstract class BaseModel implements Serializable {

    private long rowId;

    /**
     * CursorMapper builds models through a no-argument constructor, so a subclass needs one as
     * well.
     */
    public BaseModel(long rowId) {
        this.rowId = rowId;
    }

    public long getRowId() {
        return rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public abstract void parseCursor(Cursor cursor);

    public abstract ContentValues toContentValues();

    public abstract String getTable();
}
