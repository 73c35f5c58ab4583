/*
 * Plays music in a background Service that owns a single MediaPlayer and is driven by broadcasts.
 * controlReceiver turns incoming actions into calls on the PlaybackControl listener built in
 * onCreate, and each player state change goes back out as an ACTION_SERVICE_* broadcast. A song
 * starts in playSong: it posts the foreground notification, then resets and loads the player off
 * the main thread, and the prepared listener starts playback. The listener, the player callbacks
 * and PhoneStateReceiver share the flag fields and currentSong, and playSong resets errorReported
 * for each song. onCreate must build the listener and controlReceiver before registerReceivers
 * registers them.
 */
package com.gartadex.app.djmix.lite.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.gartadex.app.djmix.lite.AppApplication;
import com.gartadex.app.djmix.lite.activity.MainActivity;
import com.gartadex.app.djmix.lite.common.IntentConstants;
import com.gartadex.app.djmix.lite.common.Prefs;
import com.gartadex.app.djmix.lite.notify.PlayerNotification;
import com.gartadex.app.djmix.lite.receiver.PhoneCallReceiver;
import com.gartadex.app.djmix.lite.receiver.PlaybackControlReceiver;
import com.gartadex.app.djmix.lite.obj.Song;

import java.io.IOException;
import java.util.Date;

public class PlayMusicService extends Service {

    /**
     * Preference flag read by closeNotification; when it is missing, the app is treated as inactive.
     */
    public static final String ACTIVE_KEY = AppApplication.packageName + ".IS_APP_ACTIVE";
    /**
     * Created once in setupMediaPlayer and reused for every song through reset; released in
     * onDestroy.
     */
    private MediaPlayer mediaPlayer;
    private PlaybackControlReceiver.PlaybackControl playbackListener;
    private PhoneStateReceiver phoneStateReceiver;
    private PlaybackControlReceiver controlReceiver;
    /**
     * Lets onError report only the first error of each song; playSong clears it.
     */
    private boolean errorReported = false;
    /**
     * True from onPrepared until the next playSong clears it; it decides whether stop is called
     * before reset and whether buffering updates are handled.
     */
    private boolean prepared;
    private boolean repeat;
    /**
     * Set by playSong and exit; pause and resume refresh the notification only while it is true,
     * and togglePlayPause does nothing while it is false.
     */
    private boolean foreground = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service unbindable, so it is reached only through broadcasts
        // and start intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, possibly with a
        // null intent, which this method ignores.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        phoneStateReceiver = new PhoneStateReceiver();
        playbackListener = new PlaybackControlReceiver.PlaybackControl() {
            @Override
            public void playSong(final Song song) {
                // Show a notification to prevent the service from being shutdown
                PlayMusicService.this.currentSong = song;
                // The old foreground notification is removed before startForeground posts the new
                // one under the same id 123.
                PlayMusicService.this.stopForeground(true);
                PlayMusicService.this.foreground = true;
                PlayMusicService.this.errorReported = false;
                final Notification notification = PlayerNotification.show(AppApplication.appContext, true,
                        currentSong.title, currentSong.playTime, currentSong.downloadTime);
                PlayMusicService.this.startForeground(123, notification);
                // Prepare the Mediaplayer to load the new Source
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            sendBroadcast(new Intent(IntentConstants.Actions.ACTION_SERVICE_PREPARE)); // song "preparing"
                            // stop is called only on a prepared player; clearing prepared also
                            // makes onBufferingUpdate ignore updates until the new source is
                            // ready.
                            if (prepared) {
                                mediaPlayer.stop();
                                prepared = false;
                            }
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(song.linkPlay);
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mediaPlayer.prepareAsync();
                        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
                            e.printStackTrace();
                            // Reported as the error listener does, so the player leaves "preparing".
                            sendBroadcast(new Intent(IntentConstants.Actions.ACTION_SERVICE_PREPARE_ERROR));
                            sendBroadcast(new Intent(IntentConstants.Actions.ACTION_SERVICE_PAUSE_PLAY));
                        }
                        return null;
                    }
                }.execute();
            }

            @Override
            public void exit() {
                // With background play enabled (the default) and audio running, the service stays
                // in the foreground; otherwise it stops itself. The destroy broadcast is sent
                // either way.
                if (Prefs.getPrefs().getBoolean(Prefs.PLAY_IN_BG_KEY, true)
                        && mediaPlayer.isPlaying()) {
                    // With no current song this returns early, so the destroy broadcast is not
                    // sent on this path.
                    if (currentSong == null) {
                        return;
                    }
                    Notification notification = PlayerNotification.show(AppApplication.appContext, true,
                            currentSong.title, currentSong.playTime, currentSong.downloadTime);
                    PlayMusicService.this.startForeground(123, notification);
                    foreground = true;
                } else {
                    stopSelf();
                }
                sendBroadcast(new Intent(IntentConstants.Actions.ACTION_SERVICE_DESTROY));
            }

            @Override
            public void pause() {
                // After pausing, the notification is shown with its playing argument false; resume
                // below passes true.
                mediaPlayer.pause();
                sendBroadcast(new Intent(IntentConstants.Actions.ACTION_SERVICE_PAUSE_PLAY)); // paused
                if (foreground) {
                    PlayerNotification.show(AppApplication.appContext, false,
                            currentSong.title, currentSong.playTime, currentSong.downloadTime);
                }
            }

            @Override
            public void resume() {
                mediaPlayer.start();
                sendBroadcast(new Intent(IntentConstants.Actions.ACTION_SERVICE_RESUME_PLAY));
                if (foreground) {
                    PlayerNotification.show(AppApplication.appContext, true,
                            currentSong.title, currentSong.playTime, currentSong.downloadTime);
                }
            }

            @Override
            public void setRepeatOne(boolean repeatOne) {
                // Stored in repeat, which onAlmostEnd reads.
                repeat = repeatOne;
            }

            @Override
            public void onAlmostEnd() {
                // With repeat on, seeking to 0 restarts the song before it reaches the end;
                // otherwise playback runs on to onCompletion.
                if (repeat) {
                    mediaPlayer.seekTo(0);
                    sendBroadcast(new Intent(IntentConstants.Actions.ACTION_SERVICE_REPEAT));
                }
            }

            @Override
            public void togglePlayPause() {
                // Ignored until a song has been played and the service is in the foreground.
                if (currentSong == null || !foreground) {
                    return;
                }
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    sendBroadcast(new Intent(IntentConstants.Actions.ACTION_SERVICE_PAUSE_PLAY));
                    Notification notification = PlayerNotification.show(AppApplication.appContext, false,
                            currentSong.title, currentSong.playTime, currentSong.downloadTime);
                    // Each toggle posts the notification again through startForeground, keeping
                    // the service foreground whether it is paused or playing.
                    PlayMusicService.this.startForeground(123, notification);
                } else {
                    mediaPlayer.start();
                    sendBroadcast(new Intent(IntentConstants.Actions.ACTION_SERVICE_RESUME_PLAY));
                    Notification notification = PlayerNotification.show(AppApplication.appContext, true,
                            currentSong.title, currentSong.playTime, currentSong.downloadTime);
                    PlayMusicService.this.startForeground(123, notification);
                }
            }

            @Override
            public void closeNotification() {
                PlayerNotification.cancel(getApplicationContext());
                // When the flag is false or missing, the whole service stops; when it is true,
                // only playback stops and the service stays alive.
                boolean isAppActive = Prefs.getPrefs().getBoolean(ACTIVE_KEY, false);
                if (!isAppActive) {
                    stopSelf();
                } else {
                    mediaPlayer.stop();
                }
            }

            @Override
            public void seekTo(int progress, boolean byTouch, int maxValue) {
                // Guards the division below against a zero maxValue.
                if (maxValue == 0) return;
                // Example: duration 200000 ms, maxValue 100, progress 50 gives (200000 / 100) * 50
                // = 100000 ms; the division is done first, so any remainder of the duration is
                // dropped.
                int newPositionInMillis = (mediaPlayer.getDuration() / maxValue) * progress;
                // only seek into the buffered part, unless activeTab is 11
                if (byTouch && progress >= 0 && maxValue > 0 &&
                        (bufferedPosition >= newPositionInMillis || MainActivity.activeTab == 11)) {
                    mediaPlayer.seekTo(newPositionInMillis);
                }
            }

        };
        // The receiver must exist before registerReceivers passes it to registerReceiver.
        controlReceiver = new PlaybackControlReceiver(playbackListener);

        // The player is created before registering receivers, because any registered action calls
        // into mediaPlayer.
        setupMediaPlayer();
        registerReceivers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each release and unregister is guarded, so it is skipped when its object was never
        // created.
        if (mediaPlayer != null) mediaPlayer.release();
        if (controlReceiver != null) unregisterReceiver(controlReceiver);
        if (phoneStateReceiver != null) unregisterReceiver(phoneStateReceiver);
    }

    private void registerReceivers() {
        //Register the intent receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction(IntentConstants.Actions.ACTION_NEXT);
        filter.addAction(IntentConstants.Actions.ACTION_SEEK_TO);
        filter.addAction(IntentConstants.Actions.ACTION_PREV);
        filter.addAction(IntentConstants.Actions.ACTION_PLAY);
        filter.addAction(IntentConstants.Actions.ACTION_PAUSE);
        filter.addAction(IntentConstants.Actions.ACTION_USER_RESUME);
        filter.addAction(IntentConstants.Actions.ACTION_USER_REPEAT_ONE);
        filter.addAction(IntentConstants.Actions.ACTION_DESTROY_SERVICE);
        filter.addAction(IntentConstants.Actions.ACTION_NOTIFICATION_PLAY_PAUSE);
        filter.addAction(IntentConstants.Actions.ACTION_NOTIFICATION_DESTROY);
        filter.addAction(IntentConstants.Actions.ACTION_USER_PLAY_ALMOST_END);
        // All these actions reach controlReceiver, which calls the listener built in onCreate.
        registerReceiver(controlReceiver, filter);

        IntentFilter phoneStateFilter = new IntentFilter();
        // Phone state changes go to PhoneStateReceiver so an incoming call pauses playback.
        phoneStateFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(phoneStateReceiver, phoneStateFilter);
    }

    private void setupMediaPlayer() {
        mediaPlayer = new MediaPlayer();

        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (!prepared) return;
                // Converts the buffered percent into milliseconds for seekTo's check; duration
                // 200000 and percent 40 give 2000 * 40 = 80000 ms, and integer division drops any
                // remainder of duration / 100.
                bufferedPosition = mediaPlayer.getDuration() / 100 * percent;
                Intent buffedIntent = new Intent(IntentConstants.Actions.ACTION_SERVICE_BUFFED);
                buffedIntent.putExtra(IntentConstants.Extras.BUFFED, percent);
                sendBroadcast(buffedIntent);
            }
        });

        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                Intent seekProgressIntent = new Intent(
                        IntentConstants.Actions.ACTION_SERVICE_SEEK_COMPLETE);
                // The position is read after the seek finishes, so listeners get where the player
                // actually landed.
                seekProgressIntent.putExtra("SEEK_PROGRESS", mediaPlayer.getCurrentPosition());
                sendBroadcast(seekProgressIntent);
            }
        });

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // Resetting to 0 keeps seekTo from using the buffered position of the previous
                // song.
                bufferedPosition = 0;
                Intent intent = new Intent(IntentConstants.Actions.ACTION_SERVICE_PREPARED_SUCC);
                intent.putExtra(IntentConstants.Extras.DURATION, mediaPlayer.getDuration());
                sendBroadcast(intent); // song "prepared"
                // Playback starts as soon as preparation ends; the prepared broadcast carrying the
                // duration is sent first.
                mediaPlayer.start();
                sendBroadcast(new Intent(IntentConstants.Actions.ACTION_SERVICE_START_PLAY)); // started play
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Only the broadcast is sent; the service itself starts no other song.
                PlayMusicService.this.sendBroadcast(new Intent(IntentConstants.Actions.ACTION_SERVICE_PLAY_FINISH));
            }
        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the first error as handled; a later error in the same song
                // returns false, so MediaPlayer then calls the completion listener as well.
                if (!errorReported) {
                    Intent errorIntent = new Intent(IntentConstants.Actions.ACTION_SERVICE_PREPARE_ERROR);
                    errorIntent.putExtra(IntentConstants.Extras.KEY_ERROR_WHAT, what);
                    errorIntent.putExtra(IntentConstants.Extras.KEY_ERROR_EXTRA, extra);
                    sendBroadcast(errorIntent); // song cannot be played
                    sendBroadcast(new Intent(IntentConstants.Actions.ACTION_SERVICE_PAUSE_PLAY)); // paused
                    errorReported = true;
                    return true;
                } else {
                    return false;
                }
            }
        });

    }

    /**
     * Null until the first playSong; exit, togglePlayPause and the phone call handler check it
     * before use.
     */
    private Song currentSong;
    /**
     * Estimated buffered position in milliseconds, set by onBufferingUpdate and reset to 0 by
     * onPrepared.
     */
    private int bufferedPosition;

    /**
     * Overrides only the call-start hook of PhoneCallReceiver; playback stays paused after the
     * call until the user resumes it.
     */
    private class PhoneStateReceiver extends PhoneCallReceiver {
        @Override
        protected void onPhoneCallStart(Context ctx, String number, Date start) {
            if (currentSong == null) {
                return;
            }
            // Pauses, shows the paused notification and broadcasts the pause, in the same order as
            // the listener's pause.
            mediaPlayer.pause();
            PlayerNotification.show(AppApplication.appContext, false,
                    currentSong.title, currentSong.playTime, currentSong.downloadTime);
            sendBroadcast(new Intent(IntentConstants.Actions.ACTION_SERVICE_PAUSE_PLAY)); // auto paused
        }
    }

}
