/*
 * Carries playback events from the player back to a PlaybackCallback, mapping each service
 * broadcast action to one callback and unpacking its extras; an empty or unknown action is
 * dropped. The actions cover preparing, prepare success or error, starting, buffering, pausing,
 * resuming, seeking, repeating, finishing and shutdown.
 */
package com.gartadex.app.djmix.lite.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.gartadex.app.djmix.lite.common.IntentConstants;

public class PlaybackReceiver extends BroadcastReceiver {

    private PlaybackCallback callback;

    public PlaybackReceiver(PlaybackCallback playbackCallback) {
        this.callback = playbackCallback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(!TextUtils.isEmpty(intent.getAction())) {
            String action = intent.getAction();
            if (IntentConstants.Actions.ACTION_SERVICE_PREPARE.equals(action)) {
                // A prepare broadcast carries no data and only asks the UI to refresh.
                callback.refreshUi();
            } else if (IntentConstants.Actions.ACTION_SERVICE_PREPARED_SUCC.equals(action)) {
                // The duration is forwarded in whatever unit the sender used; a missing extra
                // gives 0.
                int duration = intent.getIntExtra(IntentConstants.Extras.DURATION, 0);
                callback.onPrepared(duration);
            } else if (IntentConstants.Actions.ACTION_SERVICE_PREPARE_ERROR.equals(action)) {
                // Missing error codes default to -1, unlike the other extras here, which default
                // to 0.
                int what = intent.getIntExtra(IntentConstants.Extras.KEY_ERROR_WHAT, -1);
                int extra = intent.getIntExtra(IntentConstants.Extras.KEY_ERROR_EXTRA, -1);
                callback.onPrepareError(what, extra);
            } else if (IntentConstants.Actions.ACTION_SERVICE_START_PLAY.equals(action)) {
                callback.onStartPlay();
            } else if (IntentConstants.Actions.ACTION_SERVICE_PLAY_FINISH.equals(action)) {
                callback.onPlayFinish();
            } else if (IntentConstants.Actions.ACTION_SERVICE_BUFFED.equals(action)) {
                // Forwarded as onBuffered's percent argument; a missing extra gives 0.
                int value = intent.getIntExtra(IntentConstants.Extras.BUFFED, 0);
                callback.onBuffered(value);
            } else if (IntentConstants.Actions.ACTION_SERVICE_PAUSE_PLAY.equals(action)) {
                callback.onPlayPaused();
            } else if (IntentConstants.Actions.ACTION_SERVICE_RESUME_PLAY.equals(action)) {
                callback.onPlayResumed();
            } else if (IntentConstants.Actions.ACTION_SERVICE_DESTROY.equals(action)) {
                callback.onServiceDestroy();
            } else if (IntentConstants.Actions.ACTION_SERVICE_SEEK_COMPLETE.equals(action)) {
                // Reads the same literal SEEK_PROGRESS key that PlaybackControlReceiver uses for
                // seek commands; here it holds the position reached after the seek.
                callback.onSeekComplete(intent.getIntExtra("SEEK_PROGRESS", 0));
            } else if (IntentConstants.Actions.ACTION_SERVICE_REPEAT.equals(action)) {
                callback.onRepeat();
            }
        }
    }

    public interface PlaybackCallback {

        void onStartPlay();

        void onPlayPaused();

        void onPlayResumed();

        void refreshUi();

        void onPlayFinish();

        void onRepeat();

        void onServiceDestroy();

        void onPrepareError(int what, int extra);

        void onPrepared(int duration);

        void onBuffered(int percent);

        void onSeekComplete(int position);
    }
}
