/*
 * Robolectric tests of the promoted-app lists. Starting LauncherActivity and sending a
 * connectivity broadcast makes the app fetch the splash and exit lists from the local stub server
 * started by StartApp. It fills AppUtils' static lists and caches each JSON in preferences.
 * FinishActivity then shows the exit grid, either from the network or, offline, from the cached
 * "exit_json". The tests share AppUtils static fields and preferences, so the helpers reset the
 * lists they later wait on. Background work is awaited by calling idleAWhile a bounded number of
 * times.
 */
package editor.space.official.skydrivingphotoeditor;

import static editor.space.official.skydrivingphotoeditor.StartApp.idleAWhile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.u.securekeys.SecureEnvironment;

import editor.space.official.skydrivingphotoeditor.activities.FinishActivity;
import editor.space.official.skydrivingphotoeditor.activities.LauncherActivity;
import editor.space.official.skydrivingphotoeditor.activities.WelComeActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppItem;
import unnamed.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void startSplashOnline(ArrayList<AppItem> exitApps) {
        // A fresh empty splash list, and an exit list the caller supplies, let waiters notice by
        // content or identity when the loader replaces them.
        AppUtils.splashApps = new ArrayList<>();
        AppUtils.exitApps = exitApps;
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // A sticky broadcast is also delivered to receivers registered after it is sent.
        context.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private FinishActivity exitScreenOffline(String cachedJson) {
        // With no active network info, the exit screen has to build its grid from the cached JSON
        // written next.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppUtils.putPreference(context, "exit_json", cachedJson);
        return Robolectric.buildActivity(FinishActivity.class).setup().get();
    }

    private static String serverFile(String name) throws Exception {
        // The stub server's files are read from the working directory, so the cache can be
        // compared with the exact bytes served.
        return new String(Files.readAllBytes(Paths.get("stubs/appserver", name)), "UTF-8");
    }

    private static RecyclerView.ViewHolder cell(Activity activity, int position) {
        // This is null until the row is bound and laid out, and the wait loops below poll on that.
        return ((RecyclerView) activity.findViewById(R.id.rvFinishApplist)).findViewHolderForAdapterPosition(position);
    }

    private static String name(Activity activity, int position) {
        return ((TextView) cell(activity, position).itemView.findViewById(R.id.txt_app_name)).getText().toString();
    }

    @Test
    public void splashOnlineLoadsConfigAndListsThenTheExitGridShowsThem() throws Exception {
        HttpServer server = StartApp.startAppListServer();
        try {
            startSplashOnline(new ArrayList<AppItem>());
            // The loop allows at most 50 idle rounds and stops once both lists hold entries.
            for (int i = 0; i < 50 && (AppUtils.splashApps.isEmpty() || AppUtils.exitApps.isEmpty()); i++) {
                idleAWhile();
            }
            assertEquals("Sunset Frames", AppUtils.splashApps.get(1).appName);
            assertEquals(3, AppUtils.exitApps.size());
            assertEquals(serverFile("splash.json"), AppUtils.getPreference(context, "splash_json"));
            assertEquals(serverFile("exit.json"), AppUtils.getPreference(context, "exit_json"));
            assertEquals("http://localhost:8765/privacy.html", AppUtils.privacyUrl);
            assertEquals("https://play.google.com/store/apps/developer?id=Example+Studio", AppUtils.accountUrl);
            assertTrue(AppUtils.approved);
            // The preference key itself is looked up through SecureEnvironment, so the test reads
            // with the same key the app writes.
            assertEquals("stub-admob-video", AppUtils.getPreference(context, SecureEnvironment.getString("admob_video")));

            // Opened with no exit list held, the grid shows the one the exit screen fetches.
            AppUtils.exitApps = new ArrayList<>();
            FinishActivity exit = Robolectric.buildActivity(FinishActivity.class).setup().get();
            for (int i = 0; i < 50 && cell(exit, 0) == null; i++) {
                idleAWhile();
            }
            ImageView icon = (ImageView) cell(exit, 0).itemView.findViewById(R.id.img_app_icon);
            // The icon arrives later than the row, so this waits up to 20 more rounds for a
            // drawable.
            for (int i = 0; i < 20 && icon.getDrawable() == null; i++) {
                idleAWhile();
            }
            assertEquals("Sky Stickers", name(exit, 0));
            assertEquals(96, icon.getDrawable().getIntrinsicWidth());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void serverNotAnsweringEndsWithEmptyListsAndKeepsTheCache() throws Exception {
        // No server is started here, so the fetch fails. The test waits until both static lists
        // have been replaced, then checks that they are empty and that the cached splash JSON was
        // not overwritten.
        AppUtils.putPreference(context, "splash_json", "cached");
        ArrayList<AppItem> oldExitApps = new ArrayList<>(Arrays.asList(new AppItem("Old", "", "")));
        startSplashOnline(oldExitApps);
        ArrayList<AppItem> oldSplashApps = AppUtils.splashApps;
        // The test compares identity, not content, because the old exit list is deliberately
        // non-empty.
        for (int i = 0; i < 50 && (AppUtils.splashApps == oldSplashApps || AppUtils.exitApps == oldExitApps); i++) {
            idleAWhile();
        }
        assertTrue(AppUtils.splashApps != oldSplashApps && AppUtils.splashApps.isEmpty());
        assertTrue(AppUtils.exitApps != oldExitApps && AppUtils.exitApps.isEmpty());
        assertEquals("cached", AppUtils.getPreference(context, "splash_json"));
    }

    @Test
    public void welcomeBackOpensTheCachedExitGridOfflineAndExitClosesBoth() throws Exception {
        WelComeActivity welcome = Robolectric.buildActivity(WelComeActivity.class).setup().get();
        welcome.onBackPressed();
        // Back on the welcome screen starts the exit screen for a result. The test builds its own
        // FinishActivity and later feeds that result back by hand.
        Intent exitIntent = shadowOf(welcome).getNextStartedActivityForResult().intent;
        assertEquals(FinishActivity.class.getName(), exitIntent.getComponent().getClassName());
        FinishActivity exit = exitScreenOffline(serverFile("exit.json"));
        assertEquals("Text Art", name(exit, 2));

        // Tapping the third row should start a VIEW intent for that app's store link taken from
        // the cached JSON.
        cell(exit, 2).itemView.performClick();
        Intent opened = shadowOf(exit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.textart", opened.getDataString());

        exit.findViewById(R.id.txt_exit).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());
        assertTrue(exit.isFinishing());
        // The exit screen's RESULT_OK, delivered to the welcome screen, makes it finish as well.
        shadowOf(welcome).receiveResult(exitIntent, Activity.RESULT_OK, null);
        assertTrue(welcome.isFinishing());

        FinishActivity stay = Robolectric.buildActivity(FinishActivity.class).setup().get();
        stay.findViewById(R.id.txt_no).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(stay).getResultCode());
        assertTrue(stay.isFinishing());
    }

    @Test
    public void malformedCachedJsonLeavesTheGridAsItWas() throws Exception {
        // Broken cached JSON leaves the grid with no adapter at all.
        assertNull(((RecyclerView) exitScreenOffline("{\"app_list\": [").findViewById(R.id.rvFinishApplist)).getAdapter());

        FinishActivity exit = exitScreenOffline(serverFile("exit.json"));
        RecyclerView grid = (RecyclerView) exit.findViewById(R.id.rvFinishApplist);
        RecyclerView.Adapter shown = grid.getAdapter();
        assertNotNull(shown);
        // An entry without its link is as unreadable as broken JSON.
        AppUtils.putPreference(context, "exit_json", "{\"app_list\": [{\"" + SecureEnvironment.getString("appname") + "\": \"X\"}]}");
        // Reloading from an unreadable cache must keep the same adapter instance that was already
        // shown.
        exit.loadApps();
        assertSame(shown, grid.getAdapter());
    }
}
