/*
 * Lists the most downloaded songs. It fetches the ranking sorted by download count from the
 * server, stores the rows in the local database, then shows a cursor over that table in the same
 * order. Each successful fetch raises page, and queryCursor widens its LIMIT from page, so the
 * list grows as pages load.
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

public class TopDownloadFragment extends BaseSongListFragment {

    @Override
    protected void requestSongsFromServer() {
        loading = true;

        if (getActivity() == null) return;
        Context context = getActivity().getBaseContext();
        if (context == null) return;
        Ion.with(context).load("GET",
                WebServiceHelper.getRankDetailUrl(context, 0, "-downloadTime")).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject jsonElements) {
                loading = false;
                hideLoadMore();
                // A reply counts as success only with no exception, a non-null body and
                // AppUtils.isSuccess; anything else shows the error view.
                if (e == null && jsonElements != null && AppUtils.isSuccess(jsonElements)) {
                    page++;
                    JsonArray array = jsonElements.getAsJsonArray("result");
                    if (array != null && array.size() > 0) {
                        // A failed save shows only a toast; the cursor is still refreshed, so rows
                        // already stored stay visible.
                        if (!DatabaseManager.getInstance().insertSongs(array)) {
                            AppUtils.showToast(getActivity(), R.string.msg_save_song_to_db_error);
                        }
                        swapCursor(queryCursor());
                    } else {
                        // An empty result shows the error only while the footer is hidden. The
                        // footer is hidden afterwards in every case.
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
        // page is raised before this runs after a fetch, so the first success gives page 1 and
        // LIMIT pageSize. With a pageSize of 20, page 3 reads the top 60 rows. Before any fetch,
        // page 0 also gives pageSize.
        int limit = page == 0 ? pageSize : (page * pageSize);
        // createdAt breaks ties between songs with equal download counts, newest first.
        String sql = "SELECT * FROM " + getTableName() + " " +
                "ORDER BY downloadTime DESC, createdAt DESC " +
                "LIMIT " + limit ;
        return DatabaseManager.getInstance().rawQuery(sql, null);
    }

    @Override
    public int getCurrentPosition() {
        return 7;
    }

    @Override
    protected boolean supportsPaging() {
        return true;
    }

    @Override
    protected int getCategoryId() {
        return 101;
    }

    @Override
    public int getTitleResId() {
        return R.string.menu_top_download;
    }
}
