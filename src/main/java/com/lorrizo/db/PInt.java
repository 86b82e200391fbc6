/*
 * Integer setting keyed by string ID and persisted in the Integers table via QSDatabase. setVal
 * saves right away, and init creates the row or loads an existing value.
 */
package com.lorrizo.db;

import android.content.ContentValues;
import android.database.Cursor;

public class PInt implements TableItem<String> {
    /**
     * Requires QSDatabase.getInstance(Context) to have run earlier, since this is read once per
     * object.
     */
    private QSDatabase db = QSDatabase.getInstance();
    private String id;
    private int value;

    public PInt(PInt item) {
        this.id = item.id;
        this.value = item.value;
    }
    public PInt(String id) {
        this.id = id;
    }
    public PInt(String id, int value) {
        this.id = id;
        this.value = value;
    }

    public void initBy(Cursor c) {
        id = c.getString(0);
        value = c.getInt(1);
    }
    public String getEqualityWhereClause() {
        return "id=\"" + id + "\"";
    }

    public ContentValues toContentValues() {
        ContentValues c = new ContentValues();
        c.put("id", id);
        c.put("value", value);
        return c;
    }

    public String getID() {
        return id;
    }
    public void setID(String id) {
        this.id = id;
    }

    /**
     * Returns the value just set, after the update has been issued.
     */
    public int setVal(int value) {
        this.value = value;
        db.save(this);
        return value;
    }
    public int getVal() {
        return value;
    }
    public boolean init(int initVal) {
        boolean result;
        if (db.init(this, initVal)) {
            result = true;
        } else {
            // Overwrites this object's id and value with the stored row.
            db.restore(this);
            result = false;
        }
        return result;
    }
}
