/*
 * SQLiteOpenHelper for content.db. onCreate builds the single content table the first time the
 * database is opened. onUpgrade drops and recreates it, so raising DB_VERSION discards every
 * cached row. resetTable empties the table and keeps its schema.
 */
package com.miveno.maps.forminecraftpe.data.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local cache: one table holding every ContentObj field and its type, keyed by type and
 * remote id.
 */
public class DBHelper extends SQLiteOpenHelper {

    static final String TABLE = "content";
    private static final String DB_NAME = "content.db";
    private static final int DB_VERSION = 1;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite primary key (type, remoteId) lets Database.insertValue's CONFLICT_REPLACE
        // overwrite an item rather than add a second row for it.
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + "type TEXT NOT NULL, remoteId INTEGER NOT NULL, innerId INTEGER, name TEXT, "
                + "description TEXT, pack INTEGER, position INTEGER, installs INTEGER, likes INTEGER, "
                + "priority INTEGER, deeping INTEGER, size TEXT, filesize REAL, support_version INTEGER, "
                + "timestamp INTEGER, price INTEGER, PRIMARY KEY (type, remoteId))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public void resetTable(SQLiteDatabase db) {
        db.delete(TABLE, null, null);
    }
}
