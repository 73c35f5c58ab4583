package com.gartadex.app.djmix.lite.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartadex.app.djmix.lite.R;
import com.gartadex.app.djmix.lite.obj.Song;

/**
 * One row per song: title, author, listen and download counts. The playing song's row is marked.
 */
public class SongItemView extends ItemView {
    /**
     * The list's category id, passed to Song as its source: 105 reads the device's media columns,
     * any other value the song table.
     */
    private int source;

    public SongItemView(Context context, int source) {
        super(context);
        this.source = source;
    }

    @Override
    protected Song getSong(Cursor cursor) {
        return new Song(cursor, source);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_song, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Song song = getSong(cursor);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(song.title);
        ((TextView) view.findViewById(R.id.tvAuthor)).setText(song.author);
        ((TextView) view.findViewById(R.id.tvListen)).setText(String.valueOf(song.playTime));
        ((TextView) view.findViewById(R.id.tvDownload)).setText(String.valueOf(song.downloadTime));
        // Activated, not selected: ListView resets each row's selected state to its own selection
        // when it lays the row out.
        view.setActivated(song.songId != null && song.songId.equals(currentSongId));
    }
}
