/*
 * Drives the whole app under Robolectric through its top menu and checks each song list against
 * the seed songs in stubs/server/songs.json, which seed and newest read directly to compute the
 * expected titles and counts. Every test calls startApp from AppTestBase, and most then call
 * waitForRows. tab opens the popup menu and taps one grid item by its position, and rows reads the
 * Song items of whichever list is visible. Network loss is made by clearing the shadow's active
 * NetworkInfo, and server loss by stopping the base class's server, so errors and favorites check
 * what the app shows from its local tables.
 */
package com.gartadex.app.djmix.lite;

import android.content.*;
import android.database.*;
import android.net.*;
import android.view.View;
import android.widget.*;

import com.gartadex.app.djmix.lite.common.Prefs;
import com.gartadex.app.djmix.lite.database.DatabaseManager;
import com.gartadex.app.djmix.lite.fragment.category.BaseSongListFragment;
import com.gartadex.app.djmix.lite.obj.Song;
import com.gartadex.app.djmix.lite.service.PlayMusicService;
import com.google.gson.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileReader;
import java.util.*;
import java.util.stream.*;

import static java.util.stream.Collectors.toList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Start, menu, the song lists and their errors. */
public class SongListsTest extends AppTestBase {

    @Test
    public void start() throws Exception {
        startApp();
        waitForRows();
        assertEquals("HOME", text(activity.findViewById(R.id.layoutTopMenu), R.id.tvTitle));
        // Home lists the 20 newest songs of every category, newest first, as newest(0, 20)
        // computes them from the seed.
        assertEquals(newest(0, 20), titles(rows()));
        ListView list = visibleList();
        // The first child view is matched against the item at the first visible position, since a
        // ListView's children start at that position; play and download counts show as plain
        // decimal text.
        Song song = rows().get(list.getFirstVisiblePosition());
        View row = list.getChildAt(0);
        assertEquals(List.of(song.title, song.author, "" + song.playTime, "" + song.downloadTime),
                List.of(text(row, R.id.tvTitle), text(row, R.id.tvAuthor), text(row, R.id.tvListen), text(row, R.id.tvDownload)));
        assertTrue(activity.findViewById(R.id.layoutPlayerSmall).isShown());
        // Starting the app also starts PlayMusicService and marks it active in Prefs.
        assertEquals(PlayMusicService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertTrue(Prefs.getPrefs().getBoolean(PlayMusicService.ACTIVE_KEY, false));
    }

    @Test
    public void menu() {
        startApp();
        // Menu item 5 is the play-count ranking titled TOP LISTEN; tapping it closes the popup
        // again.
        GridView grid = tab(5);
        PopupWindow menu = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertFalse(menu.isShowing());
        // Twelve items, positions 0 to 11, covering every position the tests tap.
        assertEquals(12, grid.getCount());
        assertEquals("TOP LISTEN", text(activity.findViewById(R.id.layoutTopMenu), R.id.tvTitle));
        // Only the chosen tab's fragment is visible, and only its grid item is activated.
        assertEquals(List.of(5), shownTabs());
        assertTrue(grid.getAdapter().getView(5, null, grid).isActivated());
        assertFalse(grid.getAdapter().getView(0, null, grid).isActivated());
        activity.findViewById(R.id.layoutTopMenu).performClick();
        assertTrue(menu.isShowing());
        // Tapping anywhere in the popup's content dismisses it.
        menu.getContentView().performClick();
        assertFalse(menu.isShowing());
    }

    @Test
    public void categoryLists() throws Exception {
        startApp();
        waitForRows();
        // Menu positions paired with category ids: position 1 shows category 5, 2 shows 1, 3 shows
        // 4, 4 shows 2, 6 shows 3, 8 shows 6 and 10 shows 7.
        int[] tabs = {1, 2, 3, 4, 6, 8, 10}, categories = {5, 1, 4, 2, 3, 6, 7};
        for (int i = 0; i < tabs.length; i++) {
            tab(tabs[i]);
            waitForRows();
            assertEquals(newest(categories[i], 20), titles(rows()));
            // Each loaded page is kept in tbl_songs, so the stored count for the category must
            // equal the rows shown; extra stored rows of that category would fail here.
            assertEquals(rows().size(), DatabaseManager.getInstance()
                    .countRows("tbl_songs", "cateId = ?", new String[]{"" + categories[i]}));
        }
    }

    @Test
    public void paging() throws Exception {
        startApp();
        ListView list = waitForRows();
        // Reaching the end shows the footer spinner, which loads the next page and brings the list
        // to 40 rows in the same newest-first order.
        View footer = scrollToEnd(list);
        assertEquals(View.VISIBLE, footer.getVisibility());
        waitFor(() -> rows().size() == 40);
        assertEquals(newest(0, 40), titles(rows()));
        // A further scroll asks again; the footer then hides and the list stays at 40, so a load
        // that adds no rows ends paging with no error view and no toast.
        assertEquals(View.VISIBLE, scrollToEnd(list).getVisibility());
        waitFor(() -> footer.getVisibility() == View.GONE);
        idle();
        assertEquals(40, rows().size());
        assertErrorView(0);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void rankings() throws Exception {
        startApp();
        waitForRows();
        for (String key : new String[]{"playTime", "downloadTime"}) {
            // playTime ranks on menu item 5 and downloadTime on item 7; only the counts are
            // compared, so songs with equal counts may come in any order.
            tab(key.equals("playTime") ? 5 : 7);
            waitForRows();
            assertEquals(seed().map(o -> o.get(key).getAsInt()).sorted(Comparator.reverseOrder()).limit(20).collect(toList()),
                    rows().stream().map(s -> key.equals("playTime") ? s.playTime : s.downloadTime).collect(toList()));
        }
    }

    @Test
    public void favorites() {
        startApp();
        waitForRows();
        List<Song> home = rows();
        // Offline first, so the favorites tab can show only what tbl_favorite holds; while that is
        // empty it shows msg_empty.
        offline();
        tab(9);
        assertErrorView(R.string.msg_empty);
        // Rows 3 to 14 of home, twelve songs, become favorites.
        List<Song> favorites = home.subList(3, 15);
        favorites.forEach(s -> DatabaseManager.getInstance().insert("tbl_favorite", s.toIdContentValues()));
        // Leaving and reopening the tab reloads it; order is not checked, hence the sets.
        tab(0);
        tab(9);
        assertErrorView(0);
        assertEquals(new HashSet<>(titles(favorites)), new HashSet<>(titles(rows())));
        // A list longer than the screen: no spinner stays under it at the end.
        assertTrue(visibleList().getLastVisiblePosition() < favorites.size());
        assertEquals(View.GONE, scrollToEnd(visibleList()).getVisibility());
    }

    @Test
    public void downloaded() {
        // Registers the provider under the media authority, so the downloaded tab's MediaStore
        // query reaches it.
        Media media = Robolectric.setupContentProvider(Media.class, "media");
        media.add(7, "Gamma", "DJ Music");
        media.add(8, "Alpha", "DJ Music");
        media.add(9, "Beta", "Other");
        startApp();
        tab(11);
        // Only the DJ Music album is listed, sorted, and each row's title is its display name;
        // Beta, in album Other, is left out.
        assertEquals(List.of("Alpha.mp3", "Gamma.mp3"), titles(rows()));
        media.add(10, "Delta", "DJ Music");
        tab(0);
        // The tab queries again each time it opens, so Delta appears in its sorted place.
        tab(11);
        assertEquals(List.of("Alpha.mp3", "Delta.mp3", "Gamma.mp3"), titles(rows()));
    }

    @Test
    public void errors() throws Exception {
        // The app starts offline; the saved NetworkInfo is put back later.
        NetworkInfo network = offline();
        startApp();
        idle();
        assertErrorView(R.string.error_no_network);
        View error = activity.findViewById(R.id.layoutError);
        // A retry while still offline shows the error_load_music toast and leaves the no-network
        // view in place.
        error.performClick();
        assertToast(1);
        assertErrorView(R.string.error_no_network);
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
        // With the network back, the same retry loads the home list.
        error.performClick();
        waitForRows();
        assertErrorView(0);
        List<String> stored = newest(0, 20);
        // With the server stopped, opening category 1 (menu item 2) gives a second toast and falls
        // back to stored songs: those of its 20 newest already saved from the home page, kept in
        // newest order.
        server.stop();
        tab(2);
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertToast(2);
        assertEquals(newest(1, 20).stream().filter(stored::contains).collect(toList()), titles(rows()));
    }

    private void assertToast(int count) {
        assertEquals(count, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.error_load_music), ShadowToast.getTextOfLatestToast());
    }

    /** Error view of the tab shown: gone with the list shown for 0, else showing that message. */
    private void assertErrorView(int message) {
        // Each tab's list and error view share a parent, so the error view is looked up beside the
        // visible list.
        View tab = (View) visibleList().getParent();
        boolean shown = message != 0;
        assertEquals(shown, tab.findViewById(R.id.layoutError).isShown());
        assertEquals(!shown, visibleList().isShown());
        if (shown) {
            assertEquals(activity.getString(message), text(tab, R.id.tvError));
        }
    }

    /** Opens the menu, taps the tab's item and returns the menu grid. */
    private GridView tab(int key) {
        activity.findViewById(R.id.layoutTopMenu).performClick();
        PopupWindow menu = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        GridView grid = menu.getContentView().findViewById(R.id.right_drawer);
        // getView with no view to reuse builds the item view, and clicking it acts as the tap;
        // idle then lets the tab switch and any load finish.
        grid.getAdapter().getView(key, null, grid).performClick();
        idle();
        return grid;
    }

    private List<Integer> shownTabs() {
        // Only visible BaseSongListFragment instances count, each giving its menu position.
        return activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BaseSongListFragment && f.isVisible())
                .map(f -> ((BaseSongListFragment) f).getCurrentPosition()).collect(toList());
    }

    /** Scrolls row by row until the footer spinner shows or the end is reached, and returns the footer. */
    private View scrollToEnd(ListView list) {
        // The footer sits at the adapter's last position and is captured once; the loop moves the
        // selection one row at a time and re-reads getCount as pages arrive. It returns even if
        // the footer never showed, which favorites relies on to see GONE.
        View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
        for (int i = 0; i < list.getCount() && footer.getVisibility() != View.VISIBLE; i++) {
            list.setSelection(i);
            idle();
        }
        return footer;
    }

    private NetworkInfo offline() {
        // Returns the active network before clearing it, so a test can restore it with
        // setActiveNetworkInfo.
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        return network;
    }

    private List<Song> rows() {
        ListAdapter adapter = visibleList().getAdapter();
        // Null items are dropped, so only song rows are returned and counted.
        return IntStream.range(0, adapter.getCount()).mapToObj(i -> (Song) adapter.getItem(i))
                .filter(Objects::nonNull).collect(toList());
    }

    private static List<String> titles(List<Song> songs) {
        return songs.stream().map(s -> s.title).collect(toList());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Stream<JsonObject> seed() throws Exception {
        // The path is relative to the working directory, the same file SongServer loads its songs
        // from.
        JsonArray songs = new JsonParser().parse(new FileReader("stubs/server/songs.json")).getAsJsonArray();
        return StreamSupport.stream(songs.spliterator(), false).map(JsonElement::getAsJsonObject);
    }

    /** Titles of the server's newest songs of a category, 0 for all. */
    private static List<String> newest(int category, int count) throws Exception {
        // _created_at is compared as text, newest first; newest(1, 20) gives the 20 latest titles
        // of category 1, or fewer if the category has fewer.
        return seed().filter(o -> category == 0 || o.get("cateId").getAsInt() == category)
                .sorted(Comparator.comparing((JsonObject o) -> o.get("_created_at").getAsString()).reversed())
                .limit(count).map(o -> o.get("title").getAsString()).collect(toList());
    }

    /** The device's media store as the host serves it: audio rows filtered by album, sorted. */
    public static class Media extends ContentProvider {
        /**
         * Rows kept in insertion order; each query filters and sorts a fresh view of them.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        /**
         * Builds an audio row; the display name, title plus .mp3, is what the list shows.
         */
        void add(long id, String title, String album) {
            ContentValues row = new ContentValues();
            row.put("_id", id);
            row.put("title", title);
            row.put("_display_name", title + ".mp3");
            row.put("_data", "/sdcard/Music/DJ Music/" + title + ".mp3");
            row.put("artist", "DJ");
            row.put("album", album);
            rows.add(row);
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // Fails the test if the app's selection is anything but album=?, with spaces ignored.
            assertEquals("album=?", where.replace(" ", ""));
            MatrixCursor cursor = new MatrixCursor(columns);
            // args[0] is the album, and order is read as one column name: with order title, Gamma,
            // Alpha and Delta come back as Alpha, Delta, Gamma. Each row holds only the asked
            // columns, in the asked order.
            rows.stream().filter(r -> r.get("album").equals(args[0]))
                    .sorted(Comparator.comparing(r -> r.getAsString(order)))
                    .forEach(r -> cursor.addRow(Stream.of(columns).map(r::get).toArray()));
            return cursor;
        }

        /**
         * Creation always succeeds; getType, insert, delete and update change nothing and return
         * null or 0.
         */
        public boolean onCreate() {
            return true;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String where, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }
}
