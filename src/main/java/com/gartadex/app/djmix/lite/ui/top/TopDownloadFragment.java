package com.gartadex.app.djmix.lite.ui.top;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.b.a.b.f;
import com.b.b.h_2;
import com.gartadex.app.djmix.lite.R;
import com.gartadex.app.djmix.lite.common.AppUtils;
import com.gartadex.app.djmix.lite.common.WebServiceHelper;
import com.gartadex.app.djmix.lite.database.DatabaseManager;
import com.gartadex.app.djmix.lite.fragment.category.BaseSongListFragment;
import com.google.a.a_2;
import com.google.a.e;

/**
 * Lists songs ranked by downloads. Server results are saved to the database, and the list is
 * always read back from there, so the shown order comes from the SQL below.
 */
public class TopDownloadFragment extends BaseSongListFragment {

    @Override
    protected void requestSongsFromServer() {
        loading = true;

        if (k() == null) return;
        Context context = k().getBaseContext();
        if (context == null) return;
        h_2.a(context).b("GET",
                WebServiceHelper.getRankDetailUrl(context, 0, "-downloadTime")).a().a(new f<e>() {
            @Override
            public void a(Exception e, e jsonElements) {
                loading = false;
                hideLoadMore();
                if (e == null && jsonElements != null && AppUtils.isSuccess(jsonElements)) {
                    // page advances on any successful response, even an empty one, which widens
                    // the next query's LIMIT.
                    page++;
                    a_2 array = jsonElements.c("result");
                    if (array != null && array.a() > 0) {
                        if (!DatabaseManager.getInstance().insertSongs(array)) {
                            AppUtils.showMessage(k(), R.string.msg_save_song_to_db_error);
                        }
                        // Re-queried even when the insert fails, so rows saved earlier still show.
                        swapCursor(queryCursor());
                    } else {
                        // An empty result reports an error only while the footer is not visible.
                        if (footerView.getVisibility() != View.VISIBLE) {
                            showLoadError();
                        }
                    }
                } else {
                    showLoadError();
                }
                // Hidden on every outcome, after the checks above have read its visibility.
                footerView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected Cursor queryCursor() {
        // Each query reloads every page so far from the top: page 0 or 1 gives pageSize rows, and
        // page 3 with pageSize 20 gives 60.
        int limit = page == 0 ? pageSize : (page * pageSize);
        // createdAt orders songs with equal downloadTime.
        String sql = "SELECT * FROM " + getTableName() + " " +
                "ORDER BY downloadTime DESC, createdAt DESC " +
                "LIMIT " + limit ;
        return DatabaseManager.getInstance().rawQuery2(sql, null);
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
    public int getProgress() {
        return R.string.menu_top_download;
    }
}
