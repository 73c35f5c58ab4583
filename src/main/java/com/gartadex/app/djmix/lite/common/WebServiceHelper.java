/*
 * Builds web service URLs by filling placeholders in string resource templates, and sends a PUT
 * request that updates a song attribute.
 */
package com.gartadex.app.djmix.lite.common;

import android.content.Context;

import com.gartadex.app.djmix.lite.R;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

public final class WebServiceHelper {
    public static final String TAG = "WebServiceHelper";

    /**
     * For example, rankType 3 and sort "desc" put "3" where ":number" stood and "desc" where
     * ":sort" stood.
     */
    public static String getRankDetailUrl(Context context, int rankType, String sort) {
        // replace substitutes every occurrence of a placeholder.
        String url = context.getResources().getString(R.string.ws_get_rank_detail)
                .replace(":number", String.valueOf(rankType))
                .replace(":sort", sort);
        return url;
    }

    public static String getRecentTracksUrl(Context context, String cateId, int limit, int skip) {
        String url = context.getResources().getString(R.string.ws_get_recent_tracks)
                .replace(":cate_id", cateId)
                .replace(":limit", String.valueOf(limit))
                .replace(":skip", String.valueOf(skip));
        return url;
    }

    /**
     * Fire and forget: Ion sends the request asynchronously, and the empty callback drops both the
     * response and any exception, so callers get no signal of failure.
     */
    public static void sendUpdateListenDownload(Context context, String att, String id) {
        String url = context.getResources()
                .getString(R.string.ws_put_update_listen_download_new)
                .replace(":id", id)
                .replace(":attribute", att);
        Ion.with(context)
                .load("PUT", url)
                .asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String s) {
            }
        });
    }
}
