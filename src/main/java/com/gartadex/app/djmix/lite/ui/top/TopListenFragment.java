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
 * Same flow as the download ranking, but ordered by playTime. Server rows are stored first and the
 * list is read from the database.
 */
public class TopListenFragment extends BaseSongListFragment {
    @Override
    protected void requestSongsFromServer() {
        loading = true;

        if (k() == null) return;
        Context context = k().getBaseContext();
        if (context == null) return;
        h_2.a(context).b("GET",
                WebServiceHelper.getRankDetailUrl(context, 0, "-playTime")).a().a(new f<e>() {
            @Override
            public void a(Exception e, e jsonElements) {
                loading = false;
                hideLoadMore();
                if (e == null && jsonElements != null && AppUtils.isSuccess(jsonElements)) {
                    // Advances on any successful response, including an empty result, so LIMIT
                    // grows on the next query.
                    page++;
                    a_2 array = jsonElements.c("result");
                    if (array != null && array.a() > 0) {
                        if (!DatabaseManager.getInstance().insertSongs(array)) {
                            AppUtils.showMessage(k(), R.string.msg_save_song_to_db_error);
                        }
                        // Runs whether or not the insert succeeded, showing whatever is already
                        // stored.
                        swapCursor(queryCursor());
                    } else {
                        // An empty result shows an error only if the footer is not already
                        // visible.
                        if (footerView.getVisibility() != View.VISIBLE) {
                            showLoadError();
                        }
                    }
                } else {
                    showLoadError();
                }
                // Always hidden last, because the branches above read its visibility first.
                footerView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected Cursor queryCursor() {
        // The limit covers all pages loaded so far, not one page. For example, page 2 with
        // pageSize 20 reads the top 40 rows.
        int limit = page == 0 ? pageSize : (page * pageSize);
        // createdAt breaks ties between equal playTime values.
        String sql = "SELECT * FROM " + getTableName() + " " +
                "ORDER BY playTime DESC," +
                "createdAt DESC " +
                "LIMIT " + limit ;
        return DatabaseManager.getInstance().rawQuery2(sql, null);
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
    public int getProgress() {
        return R.string.menu_top_listen;
    }
}
