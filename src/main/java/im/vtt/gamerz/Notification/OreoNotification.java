/*
 * Builds system notifications on one chat channel identified by chat_channel_id. On Android O and
 * later the constructor registers that channel before any builder is returned, and
 * getOreoNotification attaches each notification to it. The NotificationManager is fetched once
 * and cached for later calls.
 */
package im.vtt.gamerz.Notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import im.vtt.gamerz.R;

public class OreoNotification extends ContextWrapper {
    private static final String chat_channel_id = "im.vtt.gamerz";
    private static final String chat_channel_name = "chat";

    private NotificationManager notificationManager;
    private static final String TAG = "OreoNotification";


    public OreoNotification(Context base) {
        super(base);
        // Channels exist only from API 26, so on older versions no channel is created and the
        // O-only builder must not be called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createChannel() {
        // Default importance, no lights, vibration on and private lock-screen visibility;
        // registering the same id again does not create a second channel.
        NotificationChannel notificationChannel = new NotificationChannel(chat_channel_id,
                chat_channel_name, NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.enableLights(false);
        notificationChannel.enableVibration(true);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        getNotificationManager().createNotificationChannel(notificationChannel);

    }

    @TargetApi(Build.VERSION_CODES.O)
    public Notification.Builder getOreoNotification(String title, String body,
                                                    PendingIntent pendingIntent,
                                                    Uri soundUri, String icon) {
        Log.wtf(TAG, "getOreoNotification title:" + title);
        Log.wtf(TAG, "getOreoNotification body:" + body);
        // The builder is returned unbuilt so callers can adjust it. Tapping the notification fires
        // pendingIntent, and auto-cancel then removes it.
        return new Notification.Builder(getApplicationContext(), chat_channel_id)
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.drawable.notification_icon)
                .setColor(getResources().getColor(R.color.colorPrimaryDark))
                .setSound(soundUri)
                .setAutoCancel(true);
    }

    public NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        return notificationManager;
    }
}
