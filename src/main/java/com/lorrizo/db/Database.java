/*
 * Keeps one SQLite database file opened through an Android Context and builds CREATE TABLE
 * statements from fixed string pieces. openTable returns a Table wrapper bound to the created
 * table's name.
 */
package com.lorrizo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class Database {
    private static final String DATABASE_NAME = "database.db";
    private static Database instance = null;

    //Deals with sql statements for creating tables
    private static final String CREATE[] = {
        "create table if not exists ", " ( ", ",primary key (", ")",
        ",foreign key (", ") references ", " ); "};

    private Context context = null;
    private SQLiteDatabase db = null;
    private Database(Context context) {
        this.context = context;
        db = this.context.openOrCreateDatabase(DATABASE_NAME, 0, null);
    }
    public static Database getInstance(Context context) {
        // Only the first call's context is used; any later context is ignored.
        if (instance == null) {
            instance = new Database(context);
        }
        return instance;
    }
    /**
     * Returns null until getInstance(Context) has run once.
     */
    public static Database getInstance() {
        return instance;
    }

    public <Key,Item extends TableItem<Key>> Table<Key,Item> openTable(
            String tableName, String columnsAndTypes, String pkeys,
            String fkeys, String refTable) {
        // For Integers with "id text, value int" and pkeys "id", the final SQL is: create table if
        // not exists Integers ( id text, value int,primary key (id) );
        String result = CREATE[0] + tableName + CREATE[1] +
            columnsAndTypes;

        String keys = "";
        if (pkeys != null) {
            keys += CREATE[2] + pkeys + CREATE[3];
        }
        if (fkeys != null) {
            keys += CREATE[4] + fkeys + CREATE[5] + refTable;
        }
        db.execSQL(result + keys + CREATE[6]);

        return new Table<Key,Item>(db,tableName);
    }
}
