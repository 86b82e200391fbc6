/*
 * Row object contract: load from a cursor, match its own row, and export column values.
 */
package com.lorrizo.db;

import android.content.ContentValues;
import android.database.Cursor;

public interface TableItem<Key> {
    public void initBy(Cursor cursor);
    public String getEqualityWhereClause();
    public ContentValues toContentValues();

    public Key getID();
    public void setID(Key id);
}
