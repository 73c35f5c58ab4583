/*
 * Creates the local SQLite file djlite.db at schema version 1, with a song table keyed by a text
 * _id and a favorites table holding only song ids.
 */
package com.gartadex.app.djmix.lite.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper{

    public DatabaseHelper(Context context) {
        super(context, "djlite.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS tbl_songs ( _id TEXT PRIMARY KEY, author TEXT, cateId INTEGER, createdAt TEXT, link_download TEXT, link_play TEXT, title TEXT, downloadTime INTEGER, playTime INTEGER, updatedAt TEXT )");
        db.execSQL("CREATE TABLE IF NOT EXISTS tbl_favorite ( _id TEXT PRIMARY KEY )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

}
