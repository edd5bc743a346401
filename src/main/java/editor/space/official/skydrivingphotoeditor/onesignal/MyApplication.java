/*
 * Configures and starts the push SDK once, when the application process is created, through a
 * builder chain that ends in init(). onTerminate adds nothing beyond the superclass call.
 */
package editor.space.official.skydrivingphotoeditor.onesignal;

import android.app.Application;

import unnamed.PushSdk;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        PushSdk.startInit(this)
                .autoPromptLocation(false)
                .setDisplayOption(PushSdk.DisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .filterOtherGCMReceivers(true)
                .init();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
