/*
 * Tests for the launch screen's start-up paths. startAsTheSystemDoes builds the activity, sends
 * the sticky connectivity broadcast and drains the looper. Each test then checks that the welcome
 * screen opens and the launcher finishes. Offline, the config comes from the "splash_json"
 * preference. Online, welcome opens 2 s later once the ad fails to load. An ad that loads while
 * approval is off opens welcome at once.
 */
package editor.space.official.skydrivingphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.u.securekeys.SecureEnvironment;

import editor.space.official.skydrivingphotoeditor.activities.LauncherActivity;
import editor.space.official.skydrivingphotoeditor.activities.WelComeActivity;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AdListener;
import unnamed.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private LauncherActivity startAsTheSystemDoes() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The broadcast is sticky, so a receiver registered after it was sent still gets it.
        context.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void assertWelcomeOpensAfterTwoSeconds(LauncherActivity activity) {
        // Nothing has started after 1.9 s. By 2.1 s welcome has started, which brackets the delay
        // near 2 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WelComeActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineReadsTheCachedConfigAndOpensWelcome() throws Exception {
        JSONObject appData = new JSONObject();
        // The JSON field names come from SecureEnvironment.getString for each key, and each value
        // is the key plus "-id".
        for (String key : new String[]{"fb_banner", "fb_inter", "fb_native", "admob_inter", "admob_native", "admob_banner", "admob_video"}) {
            appData.put(SecureEnvironment.getString(key), key + "-id");
        }
        appData.put(SecureEnvironment.getString("privacy"), "http://localhost/privacy");
        appData.put(SecureEnvironment.getString("account"), "http://localhost/account");
        appData.put(SecureEnvironment.getString("approve"), "1");
        JSONObject app = new JSONObject().put(SecureEnvironment.getString("appname"), "Offline Frames")
                .put(SecureEnvironment.getString("icon"), "http://localhost/icon.png")
                .put(SecureEnvironment.getString("applink"), "http://localhost/cloud");
        // The cached config holds "app_data" with the ids and links, and "app_list" with one app
        // entry.
        AppUtils.putPreference(context, "splash_json",
                new JSONObject().put("app_data", appData).put("app_list", new JSONArray().put(app)).toString());
        // A null active network makes the device look offline, so the cached config is used.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        LauncherActivity activity = startAsTheSystemDoes();

        // The cached links, the approval flag, the ad ids and the app list end up in AppUtils
        // statics and preferences.
        assertEquals("http://localhost/privacy", AppUtils.privacyUrl);
        assertEquals("http://localhost/account", AppUtils.accountUrl);
        assertTrue(AppUtils.approved);
        assertEquals("admob_inter-id", AppUtils.getPreference(context, SecureEnvironment.getString("admob_inter")));
        assertEquals("Offline Frames", AppUtils.splashApps.get(0).appName);
        assertWelcomeOpensAfterTwoSeconds(activity);
    }

    @Test
    public void onlineOpensWelcomeAfterTheAdFailsToLoad() {
        assertWelcomeOpensAfterTwoSeconds(startAsTheSystemDoes());
    }

    @Test
    public void anAdThatLoadsWithoutApprovalOpensWelcome() {
        // Set before the launcher starts, so the loaded ad meets a false approval flag.
        AppUtils.approved = false;
        LauncherActivity activity = startAsTheSystemDoes();
        // Fetches the private ad and its listener by reflection so the test can report a load
        // directly.
        Object ad = ReflectionHelpers.getField(activity, "interstitialAd");
        ((AdListener) ReflectionHelpers.getField(ad, "adListener")).onAdLoaded();
        assertEquals(WelComeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
