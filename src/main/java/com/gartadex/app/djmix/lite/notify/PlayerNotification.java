/*
 * Shows and removes the persistent player notification, whose custom layout holds play/pause,
 * close and open-app buttons plus the title and the listen and download counts. show makes sure
 * the channel exists, builds a fresh notification through buildNotification, fills the layout and
 * posts it under id 123. cancel removes that same id, so the two numbers must change together. The
 * play/pause and close buttons send implicit broadcasts whose actions PlaybackControlReceiver
 * turns into togglePlayPause and closeNotification.
 */
package com.gartadex.app.djmix.lite.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.gartadex.app.djmix.lite.R;
import com.gartadex.app.djmix.lite.activity.MainActivity;
import com.gartadex.app.djmix.lite.common.IntentConstants;

public class PlayerNotification {
    /**
     * Rebuilds the whole notification on every call; posting again under id 123 replaces the shown
     * one in place, and setOnlyAlertOnce keeps these updates silent. The counts appear as plain
     * decimal text, so 1500 shows as 1500.
     */
    public static Notification show(Context context, boolean isPlaying, String title, int listen, int download) {
        createChannel(context);
        Notification notification = buildNotification(context);
        // The icon shows what a tap will do: pause while playing, play while stopped.
        int icon = isPlaying ? R.drawable.ic_pause_notify : R.drawable.ic_play_small;
        notification.contentView.setImageViewResource(R.id.imgPlayPause, icon);
        notification.contentView.setTextViewText(R.id.tvTitle, title);
        notification.contentView.setTextViewText(R.id.tvListen, String.valueOf(listen));
        notification.contentView.setTextViewText(R.id.tvDownload, String.valueOf(download));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(123, notification);
        }
        return notification;
    }

    private static Notification buildNotification(Context context) {
        Intent i = new Intent(context, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        i.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        // The reorder flag brings an existing MainActivity to the front instead of stacking a new
        // instance.
        PendingIntent openIntent = PendingIntent.getActivity(context, 0, i, 0);
        // Both action intents use request code 0 but stay distinct because their actions differ;
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent and refreshes its extras.
        PendingIntent playPauseIntent = createActionIntent(context, IntentConstants.Actions.ACTION_NOTIFICATION_PLAY_PAUSE);
        PendingIntent destroyIntent = createActionIntent(context, IntentConstants.Actions.ACTION_NOTIFICATION_DESTROY);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_player);
        views.setOnClickPendingIntent(R.id.imgPlayPause, playPauseIntent);
        views.setOnClickPendingIntent(R.id.imgDeleteNotification, destroyIntent);
        views.setOnClickPendingIntent(R.id.imgLogo, openIntent);
        // This channel id must match the one registered in createChannel, or the notification is
        // not shown on API 26 and later.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "DJ Music")
                .setSmallIcon(R.drawable.ic_notification_small)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setCategory(NotificationCompat.CATEGORY_TRANSPORT)
                .setContentIntent(openIntent);
        Notification notification = builder.build();
        notification.icon = R.drawable.ic_notification_small;
        // Set after builder.build() so the custom layout and its click intents are what is displayed.
        notification.contentView = views;
        return notification;
    }

    private static PendingIntent createActionIntent(Context context, String action) {
        Intent intent = new Intent(action);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void cancel(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(123);
        }
    }

    private static void createChannel(Context context) {
        // Channels exist only from API 26; running this on every show is harmless, since
        // registering an existing id does not reset settings the user changed, such as importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.channel_name);
            String description = context.getString(R.string.channel_description);
            NotificationChannel channel = new NotificationChannel("DJ Music", name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(description);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }
}
