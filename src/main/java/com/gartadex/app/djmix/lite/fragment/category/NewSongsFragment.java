/*
 * Lists audio files from the device MediaStore whose album is "DJ Music", sorted by title, and
 * makes no server or database request; loadData, retries and refreshList all run the same query.
 * Paging and the offline check are off, it sits at tab position 11, and category 105 is used only
 * to build the adapter.
 */
package com.gartadex.app.djmix.lite.fragment.category;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import com.gartadex.app.djmix.lite.R;

/**
 * Query music from local device
 */
public class NewSongsFragment extends BaseSongListFragment {

    @Override
    protected Cursor queryCursor() {
        String[] projection = {
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.ARTIST,
        };
        // The album name is passed as a selection argument rather than joined into the SQL text.
        String selection = MediaStore.Audio.Media.ALBUM +"=?";
        String[] selectionArgs = {"DJ Music"};
        String sortOrder = MediaStore.Audio.Media.TITLE;
        // getActivity must be non-null here; loadData is first called from onViewCreated, while
        // the fragment is attached.
        ContentResolver cr = getActivity().getContentResolver();
        return cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    protected void requestSongsFromServer() {
        swapCursor(queryCursor());
    }

    @Override
    public void refreshList() {
        if (adapter != null) { //refresh data.
            // Runs a fresh query each time. Only a non-empty result replaces the adapter's
            // cursor; an empty one shows the empty message.
            swapCursor(queryCursor());
        }
    }

    @Override
    public int getCurrentPosition() {
        return 11;
    }

    @Override
    protected boolean requiresNetwork() {
        return false;
    }

    @Override
    protected boolean supportsPaging() {
        return false;
    }

    @Override
    protected int getCategoryId() {
        return 105;
    }

    @Override
    public int getTitleResId() {
       return R.string.title_downloaded_fragment;
    }
}
