/*
 * Boolean setting stored by string ID in the Booleans table through the QSDatabase singleton.
 * Setters write the row at once, and init either creates the row or loads the stored value.
 */
package com.lorrizo.db;

import android.content.ContentValues;
import android.database.Cursor;

public class PBool implements TableItem<String> {
    /**
     * Read once per object, so QSDatabase.getInstance(Context) must run before any PBool is
     * created.
     */
    private QSDatabase db = QSDatabase.getInstance();
    private String id;
    private boolean value;

    public PBool(PBool item) {
        this.id = item.id;
        this.value = item.value;
    }
    public PBool(String id) {
        this.id = id;
    }
    public PBool(String id, boolean value) {
        this.id = id;
        this.value = value;
    }

    public void initBy(Cursor c) {
        id = c.getString(0);
        // Any positive stored integer reads as true.
        value = c.getInt(1) > 0;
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

    public boolean getVal() {
        return value;
    }
    public void flip() {
        this.value = !value;
        db.save(this);
    }
    /**
     * Returns true when the row was new and set to initVal, false when the stored value was loaded
     * instead.
     */
    public boolean init(boolean initVal) {
        boolean result;
        if (db.init(this, initVal)) {
            result = true;
        } else {
            db.restore(this);
            result = false;
        }
        return result;
    }
    public void setVal(boolean b) {
        this.value = b;
        db.save(this);
    }
}
