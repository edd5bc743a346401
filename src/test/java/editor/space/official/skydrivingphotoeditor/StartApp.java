package editor.space.official.skydrivingphotoeditor;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import appserver.AppListServer;

import com.sun.net.httpserver.HttpServer;

import editor.space.official.skydrivingphotoeditor.activities.FinishActivity;
import editor.space.official.skydrivingphotoeditor.activities.LauncherActivity;
import editor.space.official.skydrivingphotoeditor.activities.WelComeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import unnamed.AppUtils;

/**
 * The README's start command (mvn -B test -Dtest=StartApp): runs the app as Android starts it, from
 * MyApplication and LauncherActivity to the welcome screen and, by its back, the exit screen, with the
 * app-list stub server on; writes a PNG of each screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The stub server runs before the launcher, so the app's config and list requests reach
        // it.
        HttpServer server = startAppListServer();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        screenshot(launcher, "launcher");
        Intent next = null;
        // This polls for up to 50 × 100 ms of looper time for the splash screen to start its next
        // screen.
        for (int i = 0; i < 50 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(launcher).getNextStartedActivity();
        }
        assertNotNull("the splash screen opened no screen", next);
        // Welcome is built from the launcher's own intent, so any extras it set carry over.
        WelComeActivity welcome = Robolectric.buildActivity(WelComeActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        screenshot(welcome, "welcome");
        // The test waits for the exit-app list to load before pressing back, so the exit screen
        // has entries to show.
        for (int i = 0; i < 50 && AppUtils.exitApps.isEmpty(); i++) {
            idleAWhile();
        }
        welcome.onBackPressed();
        FinishActivity exit = Robolectric.buildActivity(FinishActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
        // Ten rounds give about one second of real time for its downloads before the screenshot.
        for (int i = 0; i < 10; i++) {
            idleAWhile();
        }
        screenshot(exit, "exit");
        // stop(0) closes the server at once and frees the port.
        server.stop(0);
    }

    /** The stub server on the port of the app_list_url setting. */
    static HttpServer startAppListServer() throws Exception {
        // The port comes from app_list_url, so the app's requests land on the stub. A URL with no
        // explicit port would give −1 here.
        return AppListServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.app_list_url)).getPort());
    }

    /** Lets background work (HTTP, downloads) finish and runs what it posted to the main thread. */
    static void idleAWhile() throws InterruptedException {
        // Posted work runs first so background tasks can start. The sleep is real time, since
        // their threads are not on the looper clock, and the second idle runs what they posted.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One touch event dispatched to the view, as the window would. */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Dispatch has already returned at this point, so the event can go back to the pool.
        event.recycle();
    }

    static void screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The decor's laid-out size is used, so this runs only after setup. A zero size would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + new File(dir, name + ".png").getAbsolutePath());
    }
}
