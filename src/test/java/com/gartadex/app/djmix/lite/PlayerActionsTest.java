/*
 * Checks the player's actions beyond playback through the screens: favorites, downloads, the
 * notification's buttons, the back key and the ad banners. watchPlayer keeps the newest
 * MediaPlayer in player and makes every track 180000 ms long with no preparation delay, and each
 * test starts the app itself, some only after pressing a button while no song plays. Counts are
 * checked by reading the song server directly, and several tests destroy the activity to show what
 * the service still does on its own.
 */
package com.gartadex.app.djmix.lite;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.*;
import android.media.MediaPlayer;
import android.net.*;
import android.os.Environment;
import android.view.*;
import android.widget.*;

import com.gartadex.app.djmix.lite.database.DatabaseManager;
import com.gartadex.app.djmix.lite.obj.Song;
import com.google.android.gms.ads.AdView;
import com.google.gson.*;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.URL;
import java.nio.file.*;
import java.time.Duration;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PlayerActionsTest extends AppTestBase {
    private MediaPlayer player;

    @Before
    public void watchPlayer() {
        ShadowMediaPlayer.setCreateListener((p, s) -> player = p);
        ShadowMediaPlayer.setMediaInfoProvider(s -> new ShadowMediaPlayer.MediaInfo(180000, 0));
    }

    /** Favorite saves the playing song once, and needs a song. */
    @Test
    public void favorite() {
        startApp();
        // No song plays yet, so favorite only asks for one.
        View fav = tap(R.id.imgFavorite);
        assertToast(R.string.msg_select_song);
        Song song = play();
        tap(R.id.imgFavorite);
        assertToast(R.string.msg_save_favorite_success);
        assertTrue(fav.isSelected());
        assertEquals(1, DatabaseManager.getInstance().countRows("tbl_favorite", "_id = ?", new String[]{song.songId}));
        tap(R.id.imgFavorite);
        assertToast(R.string.msg_already_favorite);
    }

    /** Download asks, writes DJ Music/<title>.mp3, scans, counts; one at a time; cancel; error, also after the app closes. */
    @Test
    public void download() throws Exception {
        startApp();
        tap(R.id.imgDownload);
        assertToast(R.string.msg_select_song);
        ListView list = waitForRows();
        Song song = (Song) list.getAdapter().getItem(0);
        Song next = (Song) list.getAdapter().getItem(1);
        list.performItemClick(null, 0, 0);
        // The server's download count before any download, for the comparison further down.
        int count = downloads(song.songId);
        confirmDownload();
        // The first download is still under way, so a second request is refused with a wait
        // message.
        tap(R.id.imgDownload);
        assertToast(R.string.msg_wait);
        assertEquals(View.GONE, tap(R.id.tvDownloadCancel).getVisibility());
        confirmDownload();
        // Another song starts while the second download runs; the success toast still names the
        // first song, so a download keeps the song it started with.
        list.performItemClick(null, 1, 1);
        waitForToast(R.string.msg_download_success, song.title);
        File file = new File(Environment.getExternalStorageDirectory(), "DJ Music/" + song.title + ".mp3");
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/song.mp3")), Files.readAllBytes(file.toPath()));
        assertEquals("100%", ((TextView) activity.findViewById(R.id.tvDownloadPercent)).getText().toString());
        // The media scanner is told about the new file through its file Uri.
        assertTrue(app().getBroadcastIntents().stream().anyMatch(i ->
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && Uri.fromFile(file).equals(i.getData())));
        // Two downloads were confirmed, the first of them cancelled, and the server count must
        // rise by two.
        waitFor(() -> downloads(song.songId) == count + 2);
        // With the server down the next download fails; the activity is destroyed before the error
        // arrives, and the toast must still name the song.
        server.stop();
        confirmDownload();
        controller.pause().stop().destroy();
        waitForToast(R.string.msg_download_error, next.title);
    }

    /** The notification's play/pause toggles playback, its logo opens the app, close ends all, with or without the activity. */
    @Test
    public void notificationButtons() {
        startApp();
        play();
        notificationTap(R.id.imgPlayPause);
        assertFalse(player.isPlaying());
        notificationTap(R.id.imgPlayPause);
        assertTrue(player.isPlaying());
        notificationTap(R.id.imgLogo);
        assertEquals(activity.getComponentName(), app().getNextStartedActivity().getComponent());
        // From here the activity is gone, so close must work through the service alone: it removes
        // notification 123 and stops the service.
        controller.pause().stop().destroy();
        notificationTap(R.id.imgDeleteNotification);
        assertNull(shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(123));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        // A second run with the activity open: close also stops the player and finishes the
        // activity.
        startApp();
        play();
        notificationTap(R.id.imgDeleteNotification);
        assertFalse(player.isPlaying());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(activity.isFinishing());
    }

    /** Back collapses the panel, closes the menu, goes Home, then stops and asks a rating. */
    @Test
    public void backKey() {
        startApp();
        waitForRows();
        SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
        panel.setPanelState(PanelState.EXPANDED);
        settle(panel);
        back();
        settle(panel);
        assertEquals(PanelState.COLLAPSED, panel.getPanelState());
        menu();
        back();
        assertFalse(app().getLatestPopupWindow().isShowing());
        // Child 5 opens tab key 5, which is not Home, so back returns to HOME.
        menu().getChildAt(5).performClick();
        back();
        assertEquals("HOME", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        // Back at Home stops the service and shows the rating dialog.
        back();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        RatingBar bar = rate.findViewById(R.id.rateView);
        // The rating is set through the bar's listener, since no touch is made; confirming both
        // dialogs then opens the app's store page and finishes the activity.
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 5, true);
        press(rate);
        press(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()), app().getNextStartedActivity().getData());
        assertTrue(activity.isFinishing());
    }

    /** Banners at Home and in the player; no fill hides and retries each 60 s; network; destroy. */
    @Test
    public void ads() {
        startApp();
        ViewGroup top = activity.findViewById(R.id.layoutAdMobTop);
        assertTrue(top.getChildAt(0) instanceof AdView);
        assertTrue(((ViewGroup) activity.findViewById(R.id.layoutAdMobSlideUp)).getChildAt(0) instanceof AdView);
        idle();
        // With no fill, the top banner is hidden after the first load.
        assertEquals(View.GONE, top.getVisibility());
        top.setVisibility(View.VISIBLE);
        network(false);
        assertEquals(View.GONE, top.getVisibility());
        // INVISIBLE is hidden, and a new failed load turns it GONE.
        top.setVisibility(View.INVISIBLE);
        network(true);
        assertEquals(View.GONE, top.getVisibility());
        // Each 60 s tick retries the load; the first two ticks fail again and turn the banner
        // GONE, but the activity is destroyed at i == 1, and the third tick leaves the banner
        // INVISIBLE, so no retry ran.
        for (int i = 0; i < 3; i++) {
            top.setVisibility(View.INVISIBLE);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
            assertEquals(i < 2 ? View.GONE : View.INVISIBLE, top.getVisibility());
            if (i == 1) {
                controller.pause().stop().destroy();
            }
        }
    }

    private Song play() {
        ListView list = waitForRows();
        Song song = (Song) list.getAdapter().getItem(0);
        // Row 0 plays at once, since watchPlayer sets no preparation delay.
        list.performItemClick(null, 0, 0);
        waitFor(() -> player.isPlaying());
        return song;
    }

    private View tap(int id) {
        View view = activity.findViewById(id);
        view.performClick();
        return view;
    }

    private ShadowApplication app() {
        return shadowOf(activity.getApplication());
    }

    private void assertToast(int message) {
        assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
    }

    private void waitForToast(int message, String title) {
        waitFor(() -> activity.getString(message, title).equals(ShadowToast.getTextOfLatestToast()));
    }

    private GridView menu() {
        tap(R.id.layoutTopMenu);
        idle();
        // The menu is a popup window, so its grid is found through the latest popup and not
        // through the activity.
        return app().getLatestPopupWindow().getContentView().findViewById(R.id.right_drawer);
    }

    /** Advances the clock and draws the panel's frames, as the display would. */
    private void settle(View panel) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        panel.computeScroll();
        panel.computeScroll();
        idle();
    }

    private void back() {
        // Back is delivered to onKeyUp as a key-up event and is not routed through the window.
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private void press(AlertDialog dialog) {
        dialog.getButton(BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps download and OK, and runs only the OK, so the download is still under way. */
    private void confirmDownload() {
        // This idle first runs tasks left from earlier steps, so the runOneTask below reaches the
        // OK click's task.
        idle();
        tap(R.id.imgDownload);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).runOneTask();
    }

    private int downloads(String id) {
        // The rank listing with number 0, sorted by _id.
        String url = activity.getString(R.string.ws_get_rank_detail).replace(":number", "0").replace(":sort", "_id");
        try (InputStreamReader in = new InputStreamReader(new URL(url).openStream())) {
            for (JsonElement e : new JsonParser().parse(in).getAsJsonObject().getAsJsonArray("result")) {
                if (e.getAsJsonObject().get("_id").getAsString().equals(id)) {
                    return e.getAsJsonObject().get("downloadTime").getAsInt();
                }
            }
            // Returns -1 when no entry has the id.
            return -1;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void notificationTap(int id) {
        Context app = activity.getApplicationContext();
        // The RemoteViews are applied into a FrameLayout so that a real view can be clicked, and
        // the idle runs what the click queued.
        shadowOf(app.getSystemService(NotificationManager.class)).getNotification(123)
                .contentView.apply(app, new FrameLayout(app)).findViewById(id).performClick();
        idle();
    }

    private void network(boolean on) {
        // On gives a connected Wi-Fi network, and off sets none, which AppUtils.isNetworkAvailable
        // reads as no network; the connectivity broadcast then makes the app check again.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true) : null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }
}
