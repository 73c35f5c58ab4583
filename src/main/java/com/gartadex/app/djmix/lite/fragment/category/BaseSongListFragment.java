/*
 * Loads one category of songs from a web service page by page, saves each page to the local
 * database and shows the stored rows through a cursor adapter. On success the callback raises
 * page, inserts the JSON items and re-queries up to page * pageSize rows, so the list grows by a
 * page per reply. A scroll listener asks for the next page near the end of the list, while the
 * loading flag keeps one request at a time. The list is also the playback queue: a tap plays a
 * song and records this tab, and next/previous step a stored index.
 */
package com.gartadex.app.djmix.lite.fragment.category;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartadex.app.djmix.lite.R;
import com.gartadex.app.djmix.lite.activity.MainActivity;
import com.gartadex.app.djmix.lite.adapter.ItemView;
import com.gartadex.app.djmix.lite.database.DatabaseManager;
import com.gartadex.app.djmix.lite.common.AppUtils;
import com.gartadex.app.djmix.lite.common.IntentConstants;
import com.gartadex.app.djmix.lite.common.WebServiceHelper;
import com.gartadex.app.djmix.lite.fragment.PlaybackFragment;
import com.gartadex.app.djmix.lite.obj.Song;
import com.gartadex.app.djmix.lite.factory.ItemViewFactory;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.Random;

public abstract class BaseSongListFragment extends PlaybackFragment {

    protected RelativeLayout parentLayout;

    protected RelativeLayout loadMoreLayout;

    protected ImageView backgroundImage;

    protected TextView errorText;

    protected RelativeLayout errorLayout;

    protected ListView listView;

    protected ItemView adapter;

    protected DisplayImageOptions displayOptions;

    /**
     * Index in the adapter of the song last played from this list; getNextSong and getPreviousSong
     * move it by one, and pickRandomSong replaces it.
     */
    protected int position;

    protected int pageSize = 20;

    /**
     * Server offset of the next request; it stays 0 for the first load, and loadMore sets it to
     * page * pageSize.
     */
    protected int offset = 0;

    protected int page = 0;

    protected Handler handler;

    protected Random random;

    /**
     * True from the start of a request until its callback runs; the scroll listener skips loading
     * while it is set, and swapCursor holds back the empty message.
     */
    protected boolean loading;

    /**
     * Spinner row at the end of the list, visible only during a load-more request, which is how
     * the callback tells such a reply from a first load.
     */
    protected View footerView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // The adapter exists before any view, so setupList in onViewCreated can attach it; it is
        // built with the category id.
        adapter = createAdapter();
    }

    @Override
    public void onDestroy() {
        // changeCursor closes the adapter's current cursor.
        if (adapter != null) {
            adapter.changeCursor(null);
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_category, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        random = new Random();
        handler = new Handler();

        parentLayout = (RelativeLayout) view.findViewById(R.id.parentLayout);
        backgroundImage = (ImageView) view.findViewById(R.id.imgBackground);
        listView = (ListView) view.findViewById(R.id.listView);

        loadMoreLayout = (RelativeLayout) view.findViewById(R.id.layoutLoadMore);
        // Shown as the first-load indicator; hideLoadMore clears it when a reply or a local query
        // arrives.
        loadMoreLayout.setVisibility(View.VISIBLE);

        footerView = View.inflate(getActivity(), R.layout.progress_load_more, null);
        footerView.setVisibility(View.GONE);
        // The footer is added before setupList sets the adapter, because older ListView versions
        // reject addFooterView after setAdapter.
        listView.addFooterView(footerView);

        errorLayout = (RelativeLayout) view.findViewById(R.id.layoutError);
        errorText = (TextView) view.findViewById(R.id.tvError);

        // Tapping the error or empty message retries: when offline it only shows a toast,
        // otherwise it restores the list and the indicator and loads again.
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isNetworkAvailable(getActivity())) {
                    AppUtils.showToast(getActivity(), R.string.error_load_music);
                    return;
                }
                errorLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                showLoadMore();
                loadData();
            }
        });

        setupList();

        if (supportsPaging()) {
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                    // Fetch the next page shortly before the end of the list is reached
                    if (adapter.getCount() > 0 && firstVisibleItem + visibleItemCount == totalItemCount - 2) {
                        // totalItemCount counts the footer row: with 20 songs it is 21, so this
                        // fires when the first visible index plus the visible count equals 19. The
                        // loading check stops a second request while one is pending.
                        if (loading) {
                            return;
                        }
                        loadMore();
                    }

                }

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }
            });
        }

        // Offline, a list that needs the network shows the error and sends no request; lists that
        // return false from requiresNetwork load even when offline.
        if (!AppUtils.isNetworkAvailable(getActivity()) && requiresNetwork()) {
            errorLayout.setVisibility(View.VISIBLE);
            errorText.setText(R.string.error_no_network);
            listView.setVisibility(View.INVISIBLE);
            hideLoadMore();
        } else {
            loadData();
        }
    }

    protected void setupList() {
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is kept so that next and previous move from here; with no
                // header views it equals the adapter index.
                BaseSongListFragment.this.position = position;
                Song song = (Song) adapter.getItem(position);
                if (song == null) {
                    return;
                }
                // currentSong is set before the broadcast reads it, and the highlight moves to the
                // tapped song.
                getMainActivity().currentSong = song;
                adapter.setCurrentSongId(getMainActivity().currentSong.songId);
                adapter.notifyDataSetChanged();

                Intent stateIntent = new Intent(IntentConstants.Actions.ACTION_PLAY);
                stateIntent.putExtra(IntentConstants.Extras.SONG, getMainActivity().currentSong);
                getActivity().sendBroadcast(stateIntent);

                // activeTab is set before refreshOtherTabs; refreshState in this class leaves the
                // list whose position equals activeTab alone and clears the highlight in the rest.
                MainActivity.activeTab = getCurrentPosition();

                getMainActivity().refreshOtherTabs();
            }
        });
    }

    protected void loadData() {
        requestSongsFromServer();
    }

    protected void loadMore() {
        // After the first successful reply page is 1, so with pageSize 20 the next request starts
        // at offset 20.
        offset = page * pageSize;
        footerView.setVisibility(View.VISIBLE);
        requestSongsFromServer();
    }

    protected void requestSongsFromServer() {
        loading = true;

        if (getActivity() == null) {
            return;
        }
        Context context = getActivity().getBaseContext();
        if (context == null) {
            return;
        }

        // The request runs asynchronously; SongsResponseCallback receives the parsed JSON or the
        // error and clears loading.
        String url = WebServiceHelper.getRecentTracksUrl(context, getCategoryParam(), pageSize, offset);
        Ion.with(context).load("GET", url).asJsonObject()
                .setCallback(new SongsResponseCallback());
    }

    protected void showLoadError() {

        AppUtils.showToast(getActivity(), R.string.error_load_music);

        // After a failed request the list falls back to rows already stored in the database, so
        // cached songs stay visible.
        swapCursor(queryCursor());
    }

    protected void swapCursor(Cursor cursor) {
        hideLoadMore();
        if (cursor != null && adapter != null) {
            if (cursor.getCount() > 0) {
                // Rows replace an empty message that an earlier query showed.
                errorLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                adapter.changeCursor(cursor);
                adapter.notifyDataSetChanged();
            } else {
                // An empty result is closed at once because the adapter never takes it; the empty
                // message waits while a request is still pending.
                cursor.close();
                if (!loading) {
                    hideLoadMore();
                    showEmpty();
                }
            }
        }
    }

    private void showEmpty() {
        errorLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        errorText.setText(R.string.msg_empty);
    }

    @Override
    public void refreshState() {
        // Only lists other than the active tab drop their highlight; the list that is playing
        // keeps it.
        if (adapter == null || getCurrentPosition() == MainActivity.activeTab) {
            return;
        }

        adapter.setCurrentSongId(null);
        adapter.notifyDataSetChanged();
    }

    @Override
    public Song getNextSong(boolean shuffle) {
        if (shuffle) {
            return pickRandomSong();
        }
        // Without shuffle the queue ends at the last row: with 20 rows, position 18 yields row 19
        // and position 19 yields null. This getCount is the adapter's own count, so the footer is
        // not included.
        if (adapter == null || position < 0 || position >= adapter.getCount() - 1) {
            return null;
        }

        position += 1;
        Song nextSong = (Song) adapter.getItem(position);
        adapter.setCurrentSongId(nextSong.songId);
        adapter.notifyDataSetChanged();

        return nextSong;
    }

    private Song pickRandomSong() {
        // An empty list keeps the current song; otherwise the index is uniform over 0 to count - 1
        // and may repeat the current one.
        if (adapter.getCount() <= 0) {
            return getMainActivity().currentSong;
        }
        position = random.nextInt(adapter.getCount());
        Song nextSong = (Song) adapter.getItem(position);
        adapter.setCurrentSongId(nextSong.songId);
        adapter.notifyDataSetChanged();

        return nextSong;
    }

    @Override
    public Song getPreviousSong(boolean shuffle) {
        if (shuffle) {
            return pickRandomSong();
        }
        // The first row has no predecessor, so position 0 returns null.
        if (position <= 0) {
            return null;
        }

        position -= 1;
        Song previousSong = (Song) adapter.getItem(position);
        adapter.setCurrentSongId(previousSong.songId);
        adapter.notifyDataSetChanged();

        return previousSong;
    }

    protected ItemView createAdapter() {
        return ItemViewFactory.create("TYPE_SONG", getActivity(),
                getCategoryId());
    }

    protected Cursor queryCursor() {
        int limit;
        // Before any successful reply the query shows up to one page of cached rows; after three
        // replies page is 3 and the limit is 60.
        if (page == 0) {
            limit = pageSize;
        } else {
            limit = page * pageSize;
        }

        String query;
        // A positive id filters rows by cateId, and -1 shows every stored row; rows come newest
        // first by createdAt.
        if (getCategoryId() > 0) {
            query = "SELECT * FROM " + getTableName() + " WHERE cateId = " + getCategoryId() +
                    " ORDER BY createdAt DESC LIMIT " + limit;
        } else {
            query = "SELECT * FROM " + getTableName() + " ORDER BY createdAt DESC LIMIT " + limit;
        }
        return DatabaseManager.getInstance().rawQuery(query, null);
    }

    protected void hideLoadMore() {
        if (loadMoreLayout != null && loadMoreLayout.getVisibility() == View.VISIBLE) {
            loadMoreLayout.setVisibility(View.GONE);
        }
    }

    protected void showLoadMore() {
        if (loadMoreLayout != null && loadMoreLayout.getVisibility() != View.VISIBLE) {
            loadMoreLayout.setVisibility(View.VISIBLE);
        }
    }

    protected MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    protected abstract int getCategoryId();

    protected String getCategoryParam() {
        // -1 is sent to the server as "all"; other ids go as their decimal text, so 4 becomes "4".
        if (getCategoryId() == -1) {
            return "all";
        }
        return String.valueOf(getCategoryId());
    }

    @Override
    public abstract int getCurrentPosition();

    protected boolean requiresNetwork() {
        return true;
    }

    protected boolean supportsPaging() {
        return true;
    }

    public String getTableName() {
        return "tbl_songs";
    }

    private class SongsResponseCallback implements FutureCallback<JsonObject> {
        @Override
        public void onCompleted(Exception e, JsonObject response) {

            // Cleared before anything else, so a later scroll can request again whatever the
            // outcome.
            loading = false;
            hideLoadMore();

            if (e == null && response != null && AppUtils.isSuccess(response)) {
                // page counts successful replies even when the result array is empty, and it
                // drives both the next offset and the query limit.
                page++;
                JsonArray items = response.getAsJsonArray("result");
                if (items != null && items.size() > 0) {
                    // A failed insert only shows a toast; the list is still re-queried and shows
                    // whatever rows were saved.
                    if (!DatabaseManager.getInstance().insertSongs(items)) {
                        AppUtils.showToast(getActivity(), R.string.msg_save_song_to_db_error);
                    }

                    swapCursor(queryCursor());
                } else {
                    //don't display error when load more if we think we finished.
                    if (footerView.getVisibility() == View.VISIBLE) {
                        //ignore
                    } else {
                        showLoadError();
                    }
                }
            } else {
                showLoadError();
            }
            // The footer is hidden last because the empty-result branch above reads its visibility
            // to tell a load-more reply from a first load.
            footerView.setVisibility(View.GONE);
        }
    }
}
