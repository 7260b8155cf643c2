/*
 * Moves catalogue items between the server models, ContentObj and the cache table. convertContent
 * turns a ContentObjRemote list into ContentObj rows tagged with a type. insertValue and
 * updateCounters each write their whole list in one transaction. getContent and getContentSingle
 * read rows back through query, which maps every column onto a ContentObj. Callers pass an already
 * open SQLiteDatabase whose table DBHelper has created.
 */
package com.miveno.maps.forminecraftpe.data.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.miveno.maps.forminecraftpe.data.model.ContentObj;
import com.miveno.maps.forminecraftpe.data.model.ContentObjRemote;
import com.miveno.maps.forminecraftpe.data.model.MapUpdater;
import com.miveno.maps.forminecraftpe.service.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the cache table of DBHelper.
 */
public class Database {

    /**
     * The server's items as cache rows: id becomes remoteId, support_version "1.16" becomes 1016
     * and the size list a comma-separated string.
     */
    public static List<ContentObj> convertContent(List<ContentObjRemote> remote, String type) {
        List<ContentObj> result = new ArrayList<>();
        // A null list gives an empty result rather than an exception.
        if (remote == null) return result;
        for (ContentObjRemote r : remote) {
            ContentObj c = new ContentObj();
            c.setRemoteId(r.getId());
            c.setName(r.getName());
            c.setDescription(r.getDescription());
            c.setPack(r.getPack());
            c.setPosition(r.getPosition());
            c.setInstalls(r.getInstalls());
            c.setLikes(r.getLikes());
            c.setPriority(r.getPriority());
            c.setDeeping(r.getDeeping());
            // A size list of two entries a and b becomes "a,b". A null list stays null rather than
            // becoming an empty string.
            c.setSize(r.getSize() == null ? null : TextUtils.join(",", r.getSize()));
            // A missing filesize is stored as 0, so query can read the column without a null
            // check.
            c.setFilesize(r.getFilesize() == null ? 0 : r.getFilesize());
            // "null" (no version given) reads as 0
            c.setSupport_version(Utils.MCPE_versionStringToInt(String.valueOf(r.getSupport_version())));
            c.setTimestamp(r.getTimestamp());
            c.setPrice(r.getPrice());
            // The type comes from the caller and becomes part of the key, so the same remote id
            // under two types gives two rows.
            c.setType(type);
            result.add(c);
        }
        return result;
    }

    /**
     * Inserts each item, replacing the row of the same type and remote id.
     */
    public static void insertValue(SQLiteDatabase db, List<ContentObj> content) {
        // If anything in the loop throws, endTransaction runs without setTransactionSuccessful and
        // the whole list is rolled back.
        db.beginTransaction();
        try {
            for (ContentObj c : content) {
                ContentValues v = new ContentValues();
                v.put("type", c.getType());
                v.put("remoteId", c.getRemoteId());
                v.put("innerId", c.getInnerId());
                v.put("name", c.getName());
                v.put("description", c.getDescription());
                v.put("pack", c.getPack());
                v.put("position", c.getPosition());
                v.put("installs", c.getInstalls());
                v.put("likes", c.getLikes());
                v.put("priority", c.getPriority());
                v.put("deeping", c.getDeeping());
                v.put("size", c.getSize());
                v.put("filesize", c.getFilesize());
                v.put("support_version", c.getSupport_version());
                v.put("timestamp", c.getTimestamp());
                v.put("price", c.getPrice());
                // REPLACE deletes the old row and inserts a new one. The item therefore gets a new
                // rowid and moves to the end of the rowid order that query sorts by.
                db.insertWithOnConflict(DBHelper.TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The cached items of one pack; when mcpeVersion is not 0, only those that version can open.
     */
    public static List<ContentObj> getContent(SQLiteDatabase db, String type, int page, int mcpeVersion) {
        String where = "type = ? AND pack = ?";
        // The page argument is matched against the pack column.
        String[] args = {type, String.valueOf(page)};
        // A version of 0 turns the filter off. With 1016, rows with support_version 1016 or lower
        // are kept, and rows whose support_version is NULL drop out because NULL <= ? is never
        // true.
        if (mcpeVersion != 0) {
            where += " AND support_version <= ?";
            // The args are rebuilt so that the three values line up with the three placeholders.
            args = new String[]{type, String.valueOf(page), String.valueOf(mcpeVersion)};
        }
        return query(db, where, args);
    }

    /**
     * The cached item with that remote id, or null.
     */
    public static ContentObj getContentSingle(SQLiteDatabase db, String type, int remoteId) {
        List<ContentObj> found = query(db, "type = ? AND remoteId = ?", new String[]{type, String.valueOf(remoteId)});
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Writes the server's current likes and installs into the cached rows.
     */
    public static void updateCounters(SQLiteDatabase db, String type, List<MapUpdater> counters) {
        // Null counters are a no-op, and an empty list commits an empty transaction.
        if (counters == null) return;
        db.beginTransaction();
        try {
            for (MapUpdater u : counters) {
                ContentValues v = new ContentValues();
                v.put("likes", u.getLikes());
                v.put("installs", u.getInstalls());
                // Only rows already cached are changed. An id with no row updates nothing and is
                // not inserted.
                db.update(DBHelper.TABLE, v, "type = ? AND remoteId = ?", new String[]{type, String.valueOf(u.getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static List<ContentObj> query(SQLiteDatabase db, String where, String[] args) {
        List<ContentObj> result = new ArrayList<>();
        // Rows come back in rowid order, which follows when each row was last written, not its
        // position or likes. The try-with-resources block closes the cursor even when mapping
        // throws.
        try (Cursor cursor = db.query(DBHelper.TABLE, null, where, args, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                ContentObj c = new ContentObj();
                c.setType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
                c.setRemoteId(intOrNull(cursor, "remoteId"));
                c.setInnerId(intOrNull(cursor, "innerId"));
                c.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                c.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
                c.setPack(intOrNull(cursor, "pack"));
                c.setPosition(intOrNull(cursor, "position"));
                c.setInstalls(intOrNull(cursor, "installs"));
                c.setLikes(intOrNull(cursor, "likes"));
                c.setPriority(intOrNull(cursor, "priority"));
                c.setDeeping(intOrNull(cursor, "deeping"));
                c.setSize(cursor.getString(cursor.getColumnIndexOrThrow("size")));
                c.setFilesize(cursor.getDouble(cursor.getColumnIndexOrThrow("filesize")));
                c.setSupport_version(intOrNull(cursor, "support_version"));
                c.setTimestamp(intOrNull(cursor, "timestamp"));
                c.setPrice(intOrNull(cursor, "price"));
                result.add(c);
            }
        }
        return result;
    }

    /**
     * getInt returns a primitive, so the column is checked for NULL first so that an absent value
     * comes back as null and not as a number.
     */
    private static Integer intOrNull(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        return cursor.isNull(index) ? null : cursor.getInt(index);
    }
}
