/*
 * Registers the service's notification channel and builds an ongoing, low-importance notification
 * on it. It can run on every start, because creating a channel whose id already exists does not
 * add a second channel.
 */
package engine;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.coloros.translate.engine.R;

/**
 * The notification TranslateService shows while it runs in the foreground.
 */
public final class NotificationHelper {

    private static final String CHANNEL_ID = "translate_engine_service";

    private NotificationHelper() {
    }

    public static Notification createNotification(Context context) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // The channel is created before the builder uses its id, because a notification posted to
        // a channel id that does not exist is not shown.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_LOW));
        return new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.notification_title))
                .setOngoing(true)
                .build();
    }
}
