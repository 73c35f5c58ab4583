/*
 * Checks rules of PlayMusicService, PlayerFragment and the two playback receivers that the screen
 * tests leave open. play builds the service once per test, keeps its MediaPlayer in mp and
 * afterwards only sends play broadcasts, and seekRule and firstErrorOnly drive that service. The
 * receiver maps bypass the service and call onReceive directly on receivers built around recording
 * proxies.
 */
package com.gartadex.app.djmix.lite;

import android.content.*;
import android.media.MediaPlayer;

import com.gartadex.app.djmix.lite.common.IntentConstants.Actions;
import com.gartadex.app.djmix.lite.obj.Song;
import com.gartadex.app.djmix.lite.receiver.*;

import org.junit.Test;
import org.robolectric.*;

import java.lang.reflect.*;
import java.util.*;

import static com.gartadex.app.djmix.lite.common.IntentConstants.Extras.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.*;

public class PlaybackRulesTest extends AppTestBase {
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private MediaPlayer mp;

    /**
     * The first call hooks the player and builds the service; every track is then 100000 ms long
     * with no preparation delay, so isPlaying turns true soon after the broadcast is handled.
     */
    private void play(String link) {
        if (mp == null) {
            setCreateListener((p, s) -> mp = p);
            setMediaInfoProvider(s -> new MediaInfo(100000, 0));
            Robolectric.buildService(com.gartadex.app.djmix.lite.service.PlayMusicService.class).create();
        }
        Song song = new Song();
        song.linkPlay = link;
        app.sendBroadcast(new Intent(Actions.ACTION_PLAY).putExtra(SONG, song));
        waitFor(() -> mp.isPlaying());
    }

    /** The service's seek rule: by touch, buffered part (none here) or tab 11, zero maximum guard. */
    @Test
    public void seekRule() {
        play("a");
        // Each row is tab, progress, touch flag (1 is true) and maximum. Only the first, a touch
        // at 60 of 100 on tab 11, moves the 100000 ms track, to 60000 ms; the second lacks the
        // touch, the third has a zero maximum and the fourth is on tab 0, so the position must
        // stay at 60000 ms.
        for (int[] seek : new int[][]{{11, 60, 1, 100}, {11, 40, 0, 100}, {11, 40, 1, 0},
                {0, 30, 1, 100}}) {
            com.gartadex.app.djmix.lite.activity.MainActivity.activeTab = seek[0];
            app.sendBroadcast(new Intent(Actions.ACTION_SEEK_TO).putExtra("SEEK_PROGRESS", seek[1])
                    .putExtra("SEEK_IS_FROM_USER", seek[2] == 1).putExtra("MAX_DURATION_SECOND", seek[3]));
            idle();
            assertEquals(60000, mp.getCurrentPosition(), 100);
        }
    }

    /**
     * Counts from the start of the test, so the assertions below read running totals.
     */
    private long sent(String action) {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).count();
    }

    /** The service reports only the first error of each song. */
    @Test
    public void firstErrorOnly() {
        play("a");
        shadowOf(mp).invokeErrorListener(1, 2);
        shadowOf(mp).invokeErrorListener(1, 2);
        idle();
        assertEquals(1, sent(Actions.ACTION_SERVICE_PREPARE_ERROR));
        assertEquals(1, sent(Actions.ACTION_SERVICE_PLAY_FINISH));
        // A new song resets the rule, and its first error brings the total to 2.
        play("b");
        shadowOf(mp).invokeErrorListener(1, 2);
        assertEquals(2, sent(Actions.ACTION_SERVICE_PREPARE_ERROR));
    }

    /** PlayerFragment.formatTime: minute and hour fields. */
    @Test
    public void formatTime() throws Exception {
        startApp();
        Method format = com.gartadex.app.djmix.lite.fragment.PlayerFragment.class
                .getDeclaredMethod("formatTime", int.class);
        format.setAccessible(true);
        Object player = activity.getSupportFragmentManager().findFragmentById(R.id.dragView);
        // 3725000 ms is 3725 s, or 1 h 2 min 5 s, which adds the hour field that 65000 ms (1 min 5
        // s) lacks.
        assertEquals("01:05", format.invoke(player, 65000));
        assertEquals("01:02:05", format.invoke(player, 3725000));
        assertEquals("12:34:56", format.invoke(player, 45296000));
    }

    /**
     * Lists, for each action in Actions, the calls that a receiver built by make makes on a proxy
     * of type; the proxy records the method name with its arguments and returns null.
     */
    private <T> String calls(Class<T> type, java.util.function.Function<T, BroadcastReceiver> make, Intent extras)
            throws Exception {
        List<String> calls = new ArrayList<>();
        BroadcastReceiver receiver = make.apply(type.cast(Proxy.newProxyInstance(type.getClassLoader(),
                new Class<?>[]{type}, (p, m, a) -> calls.add(m.getName() + (a == null ? "" : Arrays.toString(a)))
                        ? null : null)));
        Map<String, String> made = new TreeMap<>();
        for (Field action : Actions.class.getFields()) {
            calls.clear();
            receiver.onReceive(app, new Intent(extras).setAction((String) action.get(null)));
            if (!calls.isEmpty()) {
                // substring(7) drops "ACTION_", so ACTION_SERVICE_PAUSE_PLAY is listed as
                // SERVICE_PAUSE_PLAY; actions that make no call are left out, and the TreeMap
                // fixes the key order.
                made.put(action.getName().substring(7), String.join(" ", calls));
            }
        }
        return made.toString();
    }

    /** PlaybackReceiver's action-to-callback map. */
    @Test
    public void playbackReceiverMap() throws Exception {
        // One intent carries every extra, so each callback shows the value it reads: DURATION 5,
        // the error pair 1 and 2, BUFFED 7 and SEEK_PROGRESS 9.
        assertEquals("{SERVICE_BUFFED=onBuffered[7], SERVICE_DESTROY=onServiceDestroy, "
                + "SERVICE_PAUSE_PLAY=onPlayPaused, SERVICE_PLAY_FINISH=onPlayFinish, SERVICE_PREPARE=refreshUi, "
                + "SERVICE_PREPARED_SUCC=onPrepared[5], SERVICE_PREPARE_ERROR=onPrepareError[1, 2], "
                + "SERVICE_REPEAT=onRepeat, SERVICE_RESUME_PLAY=onPlayResumed, SERVICE_SEEK_COMPLETE=onSeekComplete[9], "
                + "SERVICE_START_PLAY=onStartPlay}",
                calls(PlaybackReceiver.PlaybackCallback.class, PlaybackReceiver::new, new Intent()
                        .putExtra(DURATION, 5).putExtra(KEY_ERROR_WHAT, 1).putExtra(KEY_ERROR_EXTRA, 2)
                        .putExtra(BUFFED, 7).putExtra("SEEK_PROGRESS", 9)));
    }

    /** PlaybackControlReceiver's action-to-control map. */
    @Test
    public void playbackControlReceiverMap() throws Exception {
        Song song = new Song();
        assertEquals("{DESTROY_SERVICE=exit, NOTIFICATION_DESTROY=closeNotification, NOTIFICATION_PLAY_PAUSE=togglePlayPause, "
                + "PAUSE=pause, PLAY=playSong[" + song + "], SEEK_TO=seekTo[3, true, 100], "
                + "USER_PLAY_ALMOST_END=onAlmostEnd, USER_REPEAT_ONE=setRepeatOne[true], USER_RESUME=resume}",
                calls(PlaybackControlReceiver.PlaybackControl.class, PlaybackControlReceiver::new, new Intent()
                        .putExtra(SONG, song).putExtra(KEY_REPEAT_BOOLEAN, true).putExtra("SEEK_PROGRESS", 3)
                        .putExtra("SEEK_IS_FROM_USER", true).putExtra("MAX_DURATION_SECOND", 100)));
    }
}
