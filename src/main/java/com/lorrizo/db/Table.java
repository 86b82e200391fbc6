/*
 * Generic wrapper over one SQLite table that turns each item's where clause and ContentValues into
 * deletes, counts, lookups, updates and inserts. Items supply their own row matching and column
 * mapping.
 */
package com.lorrizo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

public class Table<Key, Item extends TableItem<Key>> {
    protected SQLiteDatabase database;

    private String name;

    public Table(SQLiteDatabase db, String name) {
        this.database = db;
        this.name = name;
    }

    public String getTableName() {
        return name;
    }

    public void remove(Item i) {
        database.delete(getTableName(), i.getEqualityWhereClause(), null);
    }

    public boolean contains(Item i) {
        String sql = "SELECT COUNT(*) FROM " + getTableName() + " WHERE "
            + i.getEqualityWhereClause();
        SQLiteStatement statement = database.compileStatement(sql);
        // True when at least one row matches the item's where clause.
        return statement.simpleQueryForLong() > 0;
    }

    /**
     * Loads the first matching row into the given instance and returns that same object; with no
     * match it comes back unchanged.
     */
    public Item get(Item instance) {
        Cursor cursor = database.query(getTableName(), null,
                instance.getEqualityWhereClause(), null, null, null, null);
        if (cursor.moveToFirst()) {
            instance.initBy(cursor);
        }
        cursor.close();
        return instance;
    }

    public long size(){
        String sql = "SELECT COUNT(*) FROM " + getTableName();
        SQLiteStatement statement = database.compileStatement(sql);
        return statement.simpleQueryForLong();
    }

    /**
     * Changes only rows that already exist; an item with no row is not inserted.
     */
    public void update(Item i) {
        database.update(
                getTableName(),i.toContentValues(),
                i.getEqualityWhereClause(),null);
    }

    public void add(Item item) {
        database.insert(getTableName(),null, item.toContentValues());
    }

    public void addAll(List<Item> list) {
        for (Item i : list) {
            add(i);
        }
    }

    /**
     * Deletes every row, but the table itself remains.
     */
    public void removeAll() {
        database.delete(getTableName(), null, null);
    }

    public void removeAll(String whereClause) {
        database.delete(getTableName(), whereClause, null);
    }

    /**
     * Passes straight through to the database, so the table argument may name any table, not only
     * this one.
     */
    public Cursor query(String table, String[] columns, String selection,
            String[] selectionArgs, String groupBy, String having,
            String orderBy) {
        return database.query(table, columns, selection, selectionArgs,
                groupBy, having, orderBy);
    }
}
