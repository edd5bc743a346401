// Stand-in for the push SDK's notification extender service (push services are not rebuilt here).
package unnamed;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class NotificationExtender extends Service {

    protected abstract boolean onNotificationProcessing(ReceivedNotification receivedResult);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
