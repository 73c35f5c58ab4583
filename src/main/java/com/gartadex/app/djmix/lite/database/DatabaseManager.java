/*
 * Wraps the app's SQLite database: inserts that replace rows with the same key, bulk song
 * insertion from a JSON array, raw queries, row counts and deletes. Each method opens the database
 * on demand through the one shared DatabaseHelper.
 */
package com.gartadex.app.djmix.lite.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartadex.app.djmix.lite.AppApplication;
import com.gartadex.app.djmix.lite.obj.Song;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * This is a lazily created single instance. AppApplication.appContext must be set before the first
 * getInstance call.
 */
public class DatabaseManager {
    private static final String TAG = "DatabaseManager";
    private static DatabaseManager instance;

    private DatabaseHelper dbHelper;

    public static DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }

    private DatabaseManager() {
        dbHelper = new DatabaseHelper(AppApplication.appContext);
    }

    public long insert(String table, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // With CONFLICT_REPLACE a row with the same _id is deleted and replaced, so columns
        // missing from values end up NULL or default; returns the new row id, or -1 on error.
        return db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Stops at the first exception and returns false, with no transaction: of three songs where
     * the second is malformed, the first stays stored. An empty array returns true.
     */
    public boolean insertSongs(JsonArray songs) {
        try {
            for (int i = 0; i < songs.size(); i++) {
                JsonObject obj = songs.get(i).getAsJsonObject();
                insert("tbl_songs", new Song(obj).toContentValues());
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return db.rawQuery(sql, selectionArgs);
    }

    /**
     * Counts the rows in a given table that match the provided criteria.
     */
    public int countRows(String table, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        int count = 0;

        // Only _id is fetched because just the row count is used.
        cursor = dbHelper.getReadableDatabase().query(table, new String[]{"_id"}, selection,
                selectionArgs, null, null, null);
        count = cursor.getCount();
        cursor.close();

        return count;
    }

    /**
     * A null whereClause deletes every row; returns how many rows were deleted.
     */
    public int deleteRows(String table, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.delete(table, whereClause, whereArgs);
    }
}
