/*
 * Drives playback through the screens with Robolectric's MediaPlayer shadow: rows are tapped in
 * the visible list, buttons are pressed in the player panel, and results are read from the player,
 * the panel, the notification with id 123 and the song server. setUp makes every track 10000 ms
 * long and ready 500 ms after prepare, and mp always holds the newest player. clock moves the main
 * looper's time so that delays and track ends happen at once, and plays holds the test until a
 * given song is loaded.
 */
package com.gartadex.app.djmix.lite;

import android.graphics.*;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.*;

import com.gartadex.app.djmix.lite.obj.Song;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.*;
import org.robolectric.shadows.ShadowToast;

import java.util.*;

import static android.telephony.TelephonyManager.*;
import static com.gartadex.app.djmix.lite.R.drawable.*;
import static com.gartadex.app.djmix.lite.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.*;
import static org.robolectric.util.ReflectionHelpers.getField;

public class PlaybackTest extends AppTestBase {
    private MediaPlayer mp;
    private ListView list;
    private View player;

    @Before
    public void setUp() {
        setCreateListener((p, s) -> mp = p);
        setMediaInfoProvider(s -> new MediaInfo(10000, 500));
        startApp();
        list = waitForRows();
        player = activity.findViewById(dragView);
    }

    private Song song(int row) {
        return (Song) list.getAdapter().getItem(row);
    }

    private Song tap(int row) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return plays(song(row));
    }

    private Song plays(Song s) {
        Object source = org.robolectric.shadows.util.DataSource.toDataSource(s.linkPlay);
        // The player counts as loaded for s once its data source is s's link and its state has
        // left INITIALIZED; the idle then runs tasks already queued on the main looper.
        waitFor(() -> source.equals(shadowOf(mp).getDataSource()) && shadowOf(mp).getState() != State.INITIALIZED);
        idle();
        return s;
    }

    private void clock(long ms) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    private <T extends View> T v(int id) {
        return player.findViewById(id);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        v(id).performClick();
        idle();
    }

    private View notification() {
        return shadowOf(activity.getSystemService(android.app.NotificationManager.class)).getNotification(123)
                .contentView.apply(activity.getApplicationContext(), null);
    }

    private int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private void assertPlaying(boolean on) {
        assertEquals(on, mp.isPlaying());
        assertEquals(on ? bg_btn_pause : bg_btn_play, shadowOf(v(imgPlay).getBackground()).getCreatedFromResId());
        assertEquals(on ? ic_pause_notify : img_icon_play_on, icon(v(imgPlayerSmallPlay)));
        assertEquals(on ? ic_pause_notify : ic_play_small, icon(notification().findViewById(imgPlayPause)));
    }

    private boolean counted(Song s) {
        // Reads the whole rank listing as one string and looks for s's id followed, inside the
        // same object, by a playTime one above the value the row showed, which means the listen
        // was counted.
        String url = activity.getString(R.string.ws_get_rank_detail).replace(":number?sort=:sort", "0?sort=_id");
        try (Scanner in = new Scanner(new java.net.URL(url).openStream())) {
            String all = in.useDelimiter("\\A").next();
            return all.matches(".*" + s.songId + "\"[^}]*\"playTime\":" + (s.playTime + 1) + ",.*");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Play a tapped row. */
    @Test
    public void play() {
        tap(1);
        ListView home = list;
        activity.findViewById(layoutTopMenu).performClick();
        GridView menu = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(right_drawer);
        menu.getAdapter().getView(2, null, menu).performClick();
        list = waitForRows();
        Song s = tap(0);
        assertTrue(list.getAdapter().getView(0, null, list).isActivated());
        // The mark moves with the song: only the playing row in the new list is activated, not the
        // Home row tapped first.
        assertFalse(home.getAdapter().getView(1, null, home).isActivated());
        assertEquals(123, shadowOf(service.get()).getLastForegroundNotificationId());
        View posted = shadowOf(service.get()).getLastForegroundNotification().contentView.apply(activity.getApplicationContext(), null);
        for (View root : new View[]{posted, player}) {
            assertEquals(s.title, text(root, tvTitle));
            assertEquals(s.playTime + "", text(root, tvListen));
            assertEquals(s.downloadTime + "", text(root, tvDownload));
        }
        // The loading row shows until the 500 ms preparation delay from setUp has passed.
        assertTrue(v(layoutLoadMore).isShown());
        clock(500);
        assertFalse(v(layoutLoadMore).isShown());
        assertEquals("00:08", text(player, tvDuration));
        clock(3500);
        assertEquals("00:04", text(player, tvDurationLeft));
        assertEquals(4, ((SeekBar) v(seekbar)).getProgress());
        waitFor(() -> counted(s));
    }

    /** Pause and resume. */
    @Test
    public void pauseResume() {
        tap(0);
        clock(1000);
        click(imgPlay);
        assertPlaying(false);
        click(imgPlayerSmallPlay);
        assertPlaying(true);
    }

    /** Next and previous, at both ends and with shuffle. */
    @Test
    public void nextPrevious() {
        tap(0);
        click(imgPlayerSmallPrev);
        // Previous on the first row, then next, must land on row 1, so previous did not leave row
        // 0.
        click(imgNext);
        plays(song(1));
        click(imgPrev);
        plays(song(0));
        // The adapter's count includes the footer row, so the last song is at count - 2.
        int last = list.getAdapter().getCount() - 2;
        tap(last);
        // Next on the last row followed by previous lands on last - 1, so next stayed on the last
        // song.
        click(imgPlayerSmallNext);
        click(imgPlayerSmallPrev);
        plays(song(last - 1));
        click(imgShuff);
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < 6; i++) {
            click(imgPlayerSmallNext);
            // In shuffle the next song is not known in advance, so the wait follows currentSong;
            // six presses must reach at least two different songs.
            seen.add(plays(activity.currentSong).songId);
        }
        assertTrue(seen.size() > 1);
    }

    /** Repeat one. */
    @Test
    public void repeatOne() {
        tap(0);
        clock(500);
        click(imgRepeatOne);
        // With repeat one on, the same song starts again instead of the next row: the position is
        // back under one second and the bar at zero.
        clock(7000);
        assertTrue(mp.getCurrentPosition() < 1000);
        assertEquals(0, ((SeekBar) v(seekbar)).getProgress());
        clock(5000);
        assertTrue(mp.isPlaying());
        assertEquals(song(0).songId, activity.currentSong.songId);
    }

    /** Song finished. */
    @Test
    public void songFinished() {
        tap(0);
        // 500 ms of preparation plus the 10000 ms track end before 11000 ms, so row 1 must be
        // playing.
        clock(11000);
        plays(song(1));
    }

    /** Seek. */
    @Test
    public void seek() {
        tap(0);
        clock(500);
        ((MediaPlayer.OnBufferingUpdateListener) getField(mp, "mOnBufferingUpdateListener")).onBufferingUpdate(mp, 50);
        idle();
        SeekBar bar = v(seekbar);
        assertEquals(5, bar.getSecondaryProgress());
        bar.setProgress(4);
        // A touch seek to 4 followed by one second of play leaves the bar at 5 and the player at
        // 5000 ms.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 4, true);
        clock(1000);
        assertEquals(5, bar.getProgress());
        assertEquals(5000, mp.getCurrentPosition(), 100);
        click(imgPlay);
        // Ending a drag while paused starts playback again.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle();
        assertTrue(mp.isPlaying());
    }

    /** Playback error, from a link that cannot be opened while a song plays, and from the player. */
    @Test
    public void playbackError() {
        tap(0);
        clock(1000);
        // Setting row 1's link as the data source now throws an IOException, so tapping row 1
        // while row 0 plays fails at once.
        addException(org.robolectric.shadows.util.DataSource.toDataSource(song(1).linkPlay), new java.io.IOException());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertError(1);
        // Row 2 gets a -1 preparation delay, and its error comes from the player's error listener
        // instead.
        setMediaInfoProvider(s -> new MediaInfo(10000, -1));
        tap(2);
        shadowOf(mp).invokeErrorListener(1, 0);
        assertError(2);
    }

    private void assertError(int toasts) {
        waitFor(() -> ShadowToast.shownToastCount() == toasts);
        assertEquals(activity.getString(R.string.error_play_song), ShadowToast.getTextOfLatestToast());
        assertFalse(v(layoutLoadMore).isShown());
        assertEquals(img_icon_play_on, icon(v(imgPlayerSmallPlay)));
    }

    /** A phone call pauses. */
    @Test
    public void phoneCall() {
        tap(0);
        clock(1000);
        // Ringing after idle is the start of a call under PhoneCallReceiver's rule.
        activity.sendBroadcast(new android.content.Intent(ACTION_PHONE_STATE_CHANGED)
                .putExtra(EXTRA_STATE, EXTRA_STATE_RINGING));
        idle();
        assertPlaying(false);
    }

    /** Player panel. */
    @Test
    public void panel() {
        View screen = activity.getWindow().getDecorView();
        // Drawing frames while the clock moves 500 ms at a time lets the panel reach each new
        // state; only the collapsed panel shows the small player.
        Canvas canvas = new Canvas(Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888));
        for (PanelState state : new PanelState[]{PanelState.EXPANDED, PanelState.COLLAPSED}) {
            ((SlidingUpPanelLayout) activity.findViewById(sliding_layout)).setPanelState(state);
            for (int frame = 0; frame < 3; frame++) {
                screen.draw(canvas);
                clock(500);
            }
            assertEquals(state == PanelState.COLLAPSED, v(layoutPlayerSmall).isShown());
        }
    }
}
