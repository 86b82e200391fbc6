/*
 * Singleton that opens two tables, Booleans and Integers, each keyed by an id column. It routes
 * PBool and PInt saves, loads and first-time inserts to the matching table.
 */
package com.lorrizo.db;

import android.content.Context;

public class QSDatabase {
    private static Database database;
    private static QSDatabase instance;
    private Table<String,PBool> mBooleanTable;
    private Table<String,PInt> mIntegerTable;

    /**
     * The tables are created with "if not exists", so building this again after a restart keeps
     * existing rows.
     */
    private QSDatabase(Context c) {
        database = Database.getInstance(c);
        mBooleanTable = database.openTable(
                "Booleans", "id text, value text",
                "id", null, null);
        mIntegerTable = database.openTable(
                "Integers", "id text, value int",
                "id", null, null);
    }
    public static QSDatabase getInstance(Context c) {
        if(instance == null) {
            instance = new QSDatabase(c);
        }
        return instance;
    }
    /**
     * Returns null until getInstance(Context) has run.
     */
    public static QSDatabase getInstance() {
        return instance;
    }

    public void save (PBool item) {
        mBooleanTable.update(item);
    }
    public void restore(PBool item) {
        // Fills item in place from its row; with no matching row the item is left unchanged.
        mBooleanTable.get(item);
    }
    public void save(PInt item) {
        mIntegerTable.update(item);
    }
    public void restore(PInt item) {
        mIntegerTable.get(item);
    }

    /**
     * Adds the item with the given value if its ID is not yet stored.
     * @return true if the item was added.
     */
    public boolean init(PBool item, boolean initVal) {
        boolean result = false;
        if (mBooleanTable.contains(item)) {
            result = false;
        } else {
            // setVal saves first, but that update matches no row because the ID is absent; the add
            // that follows inserts the row with initVal.
            item.setVal(initVal);
            mBooleanTable.add(item);
            result = true;
        }
        return result;
    }
    public boolean init(PInt pint, int initVal) {
        boolean result = false;
        if (mIntegerTable.contains(pint)) {
            result = false;
        } else {
            pint.setVal(initVal);
            mIntegerTable.add(pint);
            result = true;
        }
        return result;
    }
}
