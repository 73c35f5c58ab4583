/*
 * Turns command broadcasts from the UI and the notification into calls on a PlaybackControl, one
 * method per action; an empty or unrecognised action does nothing. It carries commands toward the
 * player, while PlaybackReceiver carries the player's events back.
 */
package com.gartadex.app.djmix.lite.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.gartadex.app.djmix.lite.common.IntentConstants;
import com.gartadex.app.djmix.lite.obj.Song;

public class PlaybackControlReceiver extends BroadcastReceiver {

    private PlaybackControl control;

    public PlaybackControlReceiver(PlaybackControl playbackControl) {
        this.control = playbackControl;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!TextUtils.isEmpty(intent.getAction())) {
            String action = intent.getAction();
            if (IntentConstants.Actions.ACTION_PLAY.equals(action)) {
                // The song is passed on as read, so a broadcast without this extra hands null to
                // playSong.
                Song song = intent.getParcelableExtra(IntentConstants.Extras.SONG);
                control.playSong(song);
            } else if (IntentConstants.Actions.ACTION_DESTROY_SERVICE.equals(action)) {
                control.exit();
            } else if (IntentConstants.Actions.ACTION_PAUSE.equals(action)) {
                control.pause();
            } else if (IntentConstants.Actions.ACTION_USER_RESUME.equals(action)) {
                control.resume();
            } else if (IntentConstants.Actions.ACTION_USER_REPEAT_ONE.equals(action)) {
                // A missing flag reads as false, which turns repeat-one off.
                control.setRepeatOne(intent.getBooleanExtra(IntentConstants.Extras.KEY_REPEAT_BOOLEAN, false));
            } else if (IntentConstants.Actions.ACTION_NOTIFICATION_PLAY_PAUSE.equals(action)) {
                // Sent by the notification's play/pause button.
                control.togglePlayPause();
            } else if (IntentConstants.Actions.ACTION_NOTIFICATION_DESTROY.equals(action)) {
                // Sent by the notification's close button.
                control.closeNotification();
            } else if (IntentConstants.Actions.ACTION_SEEK_TO.equals(action)) {
                // These extras use literal keys rather than IntentConstants, so senders must use
                // exactly these strings; missing values fall back to 0, false and 0.
                int progress = intent.getIntExtra("SEEK_PROGRESS", 0);
                boolean isFromUser = intent.getBooleanExtra("SEEK_IS_FROM_USER", false);
                int maxProgress = intent.getIntExtra("MAX_DURATION_SECOND", 0);
                control.seekTo(progress, isFromUser, maxProgress);
            } else if (IntentConstants.Actions.ACTION_USER_PLAY_ALMOST_END.equals(action)) {
                control.onAlmostEnd();
            }
        }
    }

    public interface PlaybackControl {

        void exit();

        void playSong(Song song);

        void setRepeatOne(boolean repeatOne);

        void seekTo(int progress, boolean fromUser, int maxProgress);

        void pause();

        void resume();

        void togglePlayPause();

        void closeNotification();

        void onAlmostEnd();
    }
}
