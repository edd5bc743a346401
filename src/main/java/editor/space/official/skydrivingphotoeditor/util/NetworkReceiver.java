/*
 * Forwards a broadcast to whichever of three activities created the receiver, calling that
 * activity's launch or load method. The context given to the constructor alone decides the call.
 * The broadcast's own context and intent are never read.
 */
package editor.space.official.skydrivingphotoeditor.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import editor.space.official.skydrivingphotoeditor.activities.FinishActivity;
import editor.space.official.skydrivingphotoeditor.activities.LauncherActivity;
import editor.space.official.skydrivingphotoeditor.activities.WelComeActivity;

public class NetworkReceiver extends WakefulBroadcastReceiver {

    /**
     * Set only by the one-argument constructor; with the no-argument constructor it stays null.
     */
    Context activity;

    public NetworkReceiver() {

    }

    public NetworkReceiver(Context activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // A null or unrecognised activity matches no branch, so the broadcast is ignored.
        if (activity instanceof LauncherActivity) {
            ((LauncherActivity) activity).launchApp();
        } else if (activity instanceof WelComeActivity) {
            ((WelComeActivity) activity).loadAds();
        } else if (activity instanceof FinishActivity) {
            ((FinishActivity) activity).loadApps();
        }

    }
}
