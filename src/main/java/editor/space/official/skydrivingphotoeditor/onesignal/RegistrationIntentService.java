package editor.space.official.skydrivingphotoeditor.onesignal;

import android.app.IntentService;
import android.content.Intent;

public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
