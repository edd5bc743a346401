// Stand-in for the push SDK's notification extender service (push services are not rebuilt here):
// the push service starts it with a received push, whose additional data is a JSON string in the
// extra EXTRA_ADDITIONAL_DATA; it is handed to onNotificationProcessing on a worker thread.
package unnamed;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NotificationExtender extends IntentService {

    public static final String EXTRA_ADDITIONAL_DATA = "push_additional_data";

    public NotificationExtender() {
        super("NotificationExtender");
    }

    protected abstract boolean onNotificationProcessing(ReceivedNotification receivedResult);

    @Override
    protected void onHandleIntent(Intent intent) {
        ReceivedNotification notification = new ReceivedNotification();
        try {
            notification.payload.additionalData = new JSONObject(intent.getStringExtra(EXTRA_ADDITIONAL_DATA));
        } catch (JSONException e) {
            // A push without (readable) additional data keeps it null, as the push service does.
            e.printStackTrace();
        }
        onNotificationProcessing(notification);
    }
}
