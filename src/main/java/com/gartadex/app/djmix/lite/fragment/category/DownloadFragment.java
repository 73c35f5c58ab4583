/*
 * Shows songs from tbl_songs that have a matching _id in tbl_favorite, read only from the local
 * database: the server request is replaced by a re-query, and paging is off. It sits at tab
 * position 9, and its category id reaches only the adapter factory.
 */
package com.gartadex.app.djmix.lite.fragment.category;

import android.database.Cursor;

import com.gartadex.app.djmix.lite.R;
import com.gartadex.app.djmix.lite.database.DatabaseManager;

public class DownloadFragment extends BaseSongListFragment {

    @Override
    protected Cursor queryCursor() {
        String query = "SELECT * FROM tbl_songs INNER JOIN tbl_favorite ON tbl_songs._id = tbl_favorite._id";
        return DatabaseManager.getInstance().rawQuery(query, null);
    }

    @Override
    protected void requestSongsFromServer() {
        // loadData and retries both land here; loading stays false, so an empty result shows the
        // empty message.
        swapCursor(queryCursor());
    }

    @Override
    public void refreshList() {
        if (adapter != null) {
            swapCursor(queryCursor());
        }
    }

    /**
     * Favorites are read from the database, so the offline error is never shown.
     */
    @Override
    protected boolean requiresNetwork() {
        return false;
    }

    @Override
    protected boolean supportsPaging() {
        return false;
    }

    @Override
    public int getCurrentPosition() {
        return 9;
    }

    @Override
    protected int getCategoryId() {
        return 104;
    }

    @Override
    public int getTitleResId() {
        return R.string.title_favorite_fragment;
    }
}
