/*
 * Turns an incoming push payload into a custom-layout notification that opens a link when tapped.
 * onNotificationProcessing copies the payload's extra fields into instance fields and downloads
 * the optional icon. It then starts NotificationTask, whose background step builds the
 * notification from those fields and whose main-thread step posts it. The fields are the state the
 * two share, so they must be filled before the task starts. Notification ids come from a static
 * counter shared by every instance.
 */
package editor.space.official.skydrivingphotoeditor.onesignal;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import editor.space.official.skydrivingphotoeditor.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import unnamed.NotificationExtender;
import unnamed.ReceivedNotification;
import unnamed.NotificationHelper;

public class CustomNotificationExtender extends NotificationExtender {
    /**
     * Static, so the id sequence carries on across every extender instance in the process; only
     * showNotification reads and advances it.
     */
    public static int notificationId = 1;
    Bitmap iconBitmap = null;
    /**
     * Filled from the payload by onNotificationProcessing and read later by NotificationTask to
     * fill the layout text, ticker and tap intent.
     */
    String playLink, appName, iconTitle, iconUrl, message;
    private NotificationHelper notificationHelper;

    @Override
    protected boolean onNotificationProcessing(ReceivedNotification receivedResult) {
        JSONObject data = receivedResult.payload.additionalData;
        Log.e("OneSignalExample", "NotificationID data: " + data);
        if (data != null) {
            try {
                Log.e("OneSignalExample", "NotificationID data: " + data);
                // getString throws when a key is absent, so a payload missing any of these five
                // keys lands in the catch below, and no notification is built or shown.
                playLink = data.getString("play_link");
                appName = data.getString("app_name");
                iconTitle = data.getString("icon_title");
                iconUrl = data.getString("icon");
                message = data.getString("message");
                // Cleared first so that an icon from an earlier payload is not reused when this
                // payload has no icon URL or its download fails.
                iconBitmap = null;
                if (iconUrl != null && !iconUrl.equals("")) {
                    iconBitmap = downloadBitmap(iconUrl);
                }
                // Started only after every field above is set, because buildNotification reads
                // them.
                new NotificationTask().execute(new String[0]);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Returns null on any failure, such as a malformed URL, a connection error or data
     * BitmapFactory cannot decode.
     */
    public static Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        try {
            URL url_ = new URL(url);
            HttpURLConnection con = (HttpURLConnection) url_.openConnection();
            con.setDoInput(true);
            con.connect();
            // try-with-resources closes the stream and the finally disconnects, on success and on
            // failure alike.
            try (InputStream ins = con.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(ins);
            } finally {
                con.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    class NotificationTask extends AsyncTask {

        NotificationManager notificationManager;
        Notification.Builder builder;
        NotificationCompat.Builder compatBuilder;

        @Override
        protected Object doInBackground(Object[] objects) {
            return buildNotification((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            showNotification((Bitmap) result);
        }

        protected Bitmap buildNotification(String... strings) {


            try {
                RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.notification_layout);

                // A null iconBitmap, whether from an empty URL or a failed download, falls back to
                // the launcher icon.
                if (iconBitmap != null) {
                    expandedView.setImageViewBitmap(R.id.imagenotileft, iconBitmap);
                } else {
                    expandedView.setImageViewResource(R.id.imagenotileft, R.mipmap.ic_launcher);
                }
                expandedView.setTextViewText(R.id.title, appName);
                expandedView.setTextViewText(R.id.text, message);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(playLink));
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                // Request code 0 is shared, but the play link is the intent's data, so each link
                // keeps its own PendingIntent; FLAG_UPDATE_CURRENT refreshes the one for a link.
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        CustomNotificationExtender.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                // On O and above the builder comes from NotificationHelper; below that it is built
                // here with NotificationCompat. showNotification repeats the same version check to
                // choose which builder to build, so the two checks must stay in step.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationHelper = new NotificationHelper(getApplicationContext());

                    builder = notificationHelper.buildNotification(expandedView, pendingIntent, defaultSoundUri);

                } else {
                    // The vibrate pattern alternates off and on times in milliseconds: wait 100,
                    // vibrate 250, wait 100, vibrate 250.
                    compatBuilder = new NotificationCompat.Builder(CustomNotificationExtender.this)
                            .setSmallIcon(R.drawable.notification_icon)
                            .setTicker(iconTitle)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setVibrate(new long[]{100, 250, 100, 250})
                            .setContentIntent(pendingIntent)
                            .setContent(expandedView);
                }
                // Assigned last, so it stays null whenever anything above throws; showNotification
                // then posts nothing and leaves the id counter unchanged.
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("OneSignalExample", " " + e.getMessage());
            }
            return null;
        }

        protected void showNotification(Bitmap result) {
            super.onPostExecute(result);
            if (notificationManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationManager.notify(notificationId, builder.build());
                } else {
                    notificationManager.notify(notificationId, compatBuilder.build());
                }
                // Notification ids cycle from 1 to 20
                if (notificationId != 20) {
                    notificationId++;
                } else {
                    // Example: after a post with id 20 the counter returns to 1, so the 21st
                    // notification reuses id 1 and replaces the first one if it is still showing.
                    notificationId = 1;
                }
            }
        }
    }
}
