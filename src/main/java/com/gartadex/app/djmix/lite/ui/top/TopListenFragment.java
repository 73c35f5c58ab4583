/*
 * Lists the most played songs. Ranked rows sorted by play count come from the server, get saved to
 * the local database and are then read back through a cursor sorted the same way. page rises on
 * each successful reply, and the query's row limit grows with it, so the visible list lengthens as
 * more pages arrive.
 */
package com.gartadex.app.djmix.lite.ui.top;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.gartadex.app.djmix.lite.R;
import com.gartadex.app.djmix.lite.common.AppUtils;
import com.gartadex.app.djmix.lite.common.WebServiceHelper;
import com.gartadex.app.djmix.lite.database.DatabaseManager;
import com.gartadex.app.djmix.lite.fragment.category.BaseSongListFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

public class TopListenFragment extends BaseSongListFragment {
    @Override
    protected void requestSongsFromServer() {
        loading = true;

        if (getActivity() == null) return;
        Context context = getActivity().getBaseContext();
        if (context == null) return;
        Ion.with(context).load("GET",
                WebServiceHelper.getRankDetailUrl(context, 0, "-playTime")).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject jsonElements) {
                loading = false;
                hideLoadMore();
                // Success needs no exception, a non-null body and AppUtils.isSuccess to all hold;
                // otherwise the error view appears.
                if (e == null && jsonElements != null && AppUtils.isSuccess(jsonElements)) {
                    page++;
                    JsonArray array = jsonElements.getAsJsonArray("result");
                    if (array != null && array.size() > 0) {
                        // If saving fails the user sees a toast, but the list is still requeried,
                        // so any rows already in the table remain on screen.
                        if (!DatabaseManager.getInstance().insertSongs(array)) {
                            AppUtils.showToast(getActivity(), R.string.msg_save_song_to_db_error);
                        }
                        swapCursor(queryCursor());
                    } else {
                        // With no rows returned, the error appears only if the footer is not
                        // visible. Whatever the outcome, the footer is hidden at the end.
                        if (footerView.getVisibility() != View.VISIBLE) {
                            showLoadError();
                        }
                    }
                } else {
                    showLoadError();
                }
                footerView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected Cursor queryCursor() {
        // Because page is incremented before this query after a fetch, the first reply yields page
        // 1 and a limit of pageSize; with a pageSize of 20, page 2 reads 40 rows. page 0 is mapped
        // to pageSize too.
        int limit = page == 0 ? pageSize : (page * pageSize);
        // Rows with equal play counts are ordered by createdAt, newest first.
        String sql = "SELECT * FROM " + getTableName() + " " +
                "ORDER BY playTime DESC," +
                "createdAt DESC " +
                "LIMIT " + limit ;
        return DatabaseManager.getInstance().rawQuery(sql, null);
    }

    @Override
    public int getCurrentPosition() {
        return 5;
    }

    @Override
    protected boolean supportsPaging() {
        return true;
    }

    @Override
    protected int getCategoryId() {
        return 100;
    }

    @Override
    public int getTitleResId() {
        return R.string.menu_top_listen;
    }
}
