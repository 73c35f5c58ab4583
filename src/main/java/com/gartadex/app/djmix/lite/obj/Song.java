/*
 * Represents one song and converts it between JSON from the web service, database cursors, Parcels
 * and ContentValues. The JSON and app-table forms set all nine fields, while the MediaStore cursor
 * form sets only id, title, play link and author. toContentValues writes the same column names
 * that the non-MediaStore cursor path reads, so a row stored with it reads back into the same set
 * of fields.
 */
package com.gartadex.app.djmix.lite.obj;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.google.gson.JsonObject;

public class Song implements Parcelable {
    public String songId;
    public String author;
    public int cateId;
    public String createdAt;
    public String linkDownload;
    public String linkPlay;
    public String title;
    public int playTime;
    public int downloadTime;

    public Song() {
    }

    /**
     * Each absent key falls back to an empty string or 0. The JSON date key is _created_at, while
     * the table column is createdAt.
     */
    public Song(JsonObject jsonObj) {
        songId = !jsonObj.has("_id") ? "" : jsonObj.get("_id").getAsString();
        author = !jsonObj.has("author") ? "" : jsonObj.get("author").getAsString();
        cateId = !jsonObj.has("cateId") ? 0 : jsonObj.get("cateId").getAsInt();
        createdAt = !jsonObj.has("_created_at") ? "" : jsonObj.get("_created_at").getAsString();
        linkDownload = !jsonObj.has("link_download") ? "" : jsonObj.get("link_download").getAsString();
        linkPlay = !jsonObj.has("link_play") ? "" : jsonObj.get("link_play").getAsString();
        title = !jsonObj.has("title") ? "" : jsonObj.get("title").getAsString();
        downloadTime = !jsonObj.has("downloadTime") ? 0 : jsonObj.get("downloadTime").getAsInt();
        playTime = jsonObj.has("playTime") ? jsonObj.get("playTime").getAsInt() : 0;
    }

    /**
     * songSource selects the column set, and any value other than 105 expects the app's own column
     * names. For a column that is missing, getColumnIndex returns -1.
     */
    public Song(Cursor c, int songSource) {
        // Source 105 reads MediaStore audio columns, others the app's song table
        if (songSource != 105) {
            songId = c.getString(c.getColumnIndex("_id"));
            title = c.getString(c.getColumnIndex("title"));
            linkPlay = c.getString(c.getColumnIndex("link_play"));
            linkDownload = c.getString(c.getColumnIndex("link_download"));
            playTime = c.getInt(c.getColumnIndex("playTime"));
            downloadTime = c.getInt(c.getColumnIndex("downloadTime"));
            author = c.getString(c.getColumnIndex("author"));
            cateId = c.getInt(c.getColumnIndex("cateId"));
            createdAt = c.getString(c.getColumnIndex("createdAt"));
        } else {
            songId = c.getString(c.getColumnIndex(MediaStore.Audio.Media._ID));
            title = c.getString(c.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
            linkPlay = c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA));
            author = c.getString(c.getColumnIndex(MediaStore.Audio.Media.ARTIST));
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(songId);
        dest.writeInt(playTime);
        dest.writeInt(downloadTime);
        dest.writeInt(cateId);
        dest.writeString(linkPlay);
        dest.writeString(linkDownload);
        dest.writeString(title);
        dest.writeString(createdAt);
        dest.writeString(author);
    }

    public static final Parcelable.Creator<Song> CREATOR
            = new Parcelable.Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            Song song = new Song();
            song.songId = in.readString();
            song.playTime = in.readInt();
            song.downloadTime = in.readInt();
            song.cateId = in.readInt();
            song.linkPlay = in.readString();
            song.linkDownload = in.readString();
            song.title = in.readString();
            song.createdAt = in.readString();
            song.author = in.readString();
            return song;
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };

    /**
     * Stores every field, including empty strings from the JSON constructor; null String fields
     * become SQL NULL.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("_id", songId);
        cv.put("author", author);
        cv.put("cateId", cateId);
        cv.put("createdAt", createdAt);
        cv.put("link_download", linkDownload);
        cv.put("link_play", linkPlay);
        cv.put("title", title);
        cv.put("downloadTime", downloadTime);
        cv.put("playTime", playTime);
        return cv;
    }

    /**
     * Carries only the _id column.
     */
    public ContentValues toIdContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("_id", songId);
        return cv;
    }
}
