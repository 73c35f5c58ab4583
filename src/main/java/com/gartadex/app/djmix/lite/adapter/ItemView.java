package com.gartadex.app.djmix.lite.adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.CursorAdapter;

import com.gartadex.app.djmix.lite.obj.Song;

/**
 * Cursor adapter of a song list. It starts with no cursor; the list sets one with changeCursor,
 * which closes the cursor it replaces. It does not requery on its own.
 */
public abstract class ItemView extends CursorAdapter {
    /**
     * Id of the row marked as playing, or null for none.
     */
    protected String currentSongId;

    public ItemView(Context context) {
        super(context, null, 0);
    }

    /**
     * Returns the Song of the row, or null with no cursor or past the last row, where a tap on the
     * list footer lands.
     */
    @Override
    public Object getItem(int position) {
        Cursor cursor = getCursor();
        if (cursor == null || !cursor.moveToPosition(position)) {
            return null;
        }
        return getSong(cursor);
    }

    /**
     * Builds the Song of the row the cursor is on.
     */
    protected abstract Song getSong(Cursor cursor);

    /**
     * null clears the mark. The list redraws only after notifyDataSetChanged.
     */
    public void setCurrentSongId(String id) {
        currentSongId = id;
    }
}
