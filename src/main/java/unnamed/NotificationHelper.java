/*
 * Wraps a context to register a single notification channel when constructed and to build
 * notifications posted to that channel. The constructor and both public methods need API 26, where
 * channels exist. The notification system service is fetched once and cached in a field.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.widget.RemoteViews;

import editor.space.official.skydrivingphotoeditor.R;

public class NotificationHelper extends ContextWrapper {
    private NotificationManager notificationManager;

    @RequiresApi(api = Build.VERSION_CODES.O)
    public NotificationHelper(Context base) {
        super(base);
        this.createChannel();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void createChannel() {
        // buildNotification names this same ID as a literal, so both strings must stay identical;
        // registering an ID that already exists does not add a second channel.
        String channelOne = "com.example.admin.myapplication.ONE";
        String channelOneName = "Channel One";
        NotificationChannel notificationChannel = new NotificationChannel(channelOne, channelOneName, NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.RED);
        notificationChannel.setShowBadge(true);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        getNotificationManager().createNotificationChannel(notificationChannel);
    }

    private NotificationManager getNotificationManager() {
        if(this.notificationManager == null) {
            this.notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return this.notificationManager;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public Notification.Builder buildNotification(RemoteViews remoteViews, PendingIntent pendingIntent, Uri defaultSoundUri) {
        // Tapping the notification fires the given intent and, through auto-cancel, dismisses it;
        // the custom RemoteViews replace the standard layout.
        return (new Notification.Builder(this.getApplicationContext(), "com.example.admin.myapplication.ONE"))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(this.getString(R.string.app_name))
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setContent(remoteViews);
    }
}
