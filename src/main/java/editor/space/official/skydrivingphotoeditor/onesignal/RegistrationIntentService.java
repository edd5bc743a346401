package editor.space.official.skydrivingphotoeditor.onesignal;

import android.app.IntentService;
import android.content.Intent;

import unnamed.AppUtils;
import unnamed.PushSdk;

/**
 * Stores the device's push id under "isToken", so WelComeActivity starts this service only once.
 */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the service's worker thread, so the push SDK call may block. Whatever it returns
        // is stored.
        AppUtils.putPreference(this, "isToken", PushSdk.getDeviceId(this));
    }
}
