/*
 * Robolectric tests that build WelComeActivity and drive it through its start, share, rate and
 * more-apps buttons and its storage permission results, checking the intents it starts, the toasts
 * it shows and whether it finishes. Each test first calls open, which decides whether storage is
 * granted before the activity's lifecycle runs, then uses tap so that work posted to the main
 * thread has run before anything is asserted. The share test also clears FileProvider's static
 * cache, which would otherwise outlive a single test.
 */
package editor.space.official.skydrivingphotoeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import editor.space.official.skydrivingphotoeditor.activities.FreeCropActivity;
import editor.space.official.skydrivingphotoeditor.activities.WelComeActivity;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelComeActivityTest {

    /**
     * Both storage permissions, granted together by open and passed as the requested set in the
     * denial test.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * The Robolectric application, whose shadow holds the granted permissions and checks which
     * activities resolve.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    // FileProvider caches its roots statically, and each test has its own storage folders.
    static void forgetFileProviderRoots() throws Exception {
        // Clearing the cache makes the activity and the test's own getUriForFile call build their
        // roots from the current test's folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * The permissions are granted before setup() because setup() runs onCreate through onResume,
     * and without them the activity asks for storage at launch with request code 111.
     */
    private WelComeActivity open(boolean granted) {
        if (granted) {
            shadowOf(app).grantPermissions(STORAGE);
        }
        return Robolectric.buildActivity(WelComeActivity.class).setup().get();
    }

    /**
     * Idling the main looper runs whatever the click posted, such as dialogs, started activities
     * and toasts, before the caller asserts.
     */
    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startAsksForStorageThenPickedPhotoGoesToCrop() throws Exception {
        WelComeActivity activity = open(false);
        assertEquals(111, shadowOf(activity).getLastRequestedPermission().requestCode);
        // When Android wants a rationale, its dialog's OK asks.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        tap(activity, R.id.iv_start);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(102, shadowOf(activity).getLastRequestedPermission().requestCode);

        // The grant is recorded first so the shadow's permission state agrees with the result
        // passed in.
        shadowOf(app).grantPermissions(STORAGE);
        // Robolectric does not answer requestPermissions itself, so the result is delivered by
        // calling the handler directly.
        activity.onRequestPermissionsResult(102, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());

        // The gallery answers with a content Uri its media provider serves.
        File photo = new File(app.getCacheDir(), "photo.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4});
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The shadow content resolver now returns this file's stream for the picked Uri, as a
        // media provider would.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new FileInputStream(photo));
        // receiveResult calls onActivityResult with the request code the activity used to start
        // the gallery intent.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));

        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(FreeCropActivity.class.getName(), crop.getComponent().getClassName());
        // Matching bytes show that the activity copied the stream to a local file and passed that
        // file's path, not the content Uri.
        File copy = new File(Uri.parse(crop.getStringExtra("uri_img")).getPath());
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void shareSendsTheIconAndStoreLinkThroughAChooser() throws Exception {
        forgetFileProviderRoots();
        WelComeActivity activity = open(true);
        tap(activity, R.id.iv_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + app.getPackageName()));
        File icon = new File(app.getExternalCacheDir(), "image.png");
        // getUriForFile throws unless the authority matches a declared provider with a root
        // covering the external cache folder.
        assertEquals(FileProvider.getUriForFile(app, "editor.space.official.skydrivingphotoeditor.provider", icon),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
        // A non-empty file shows that the activity wrote the icon out before sharing it.
        assertTrue(icon.length() > 0);
    }

    @Test
    public void rateWithoutAStoreAndMoreAppsOfflineSayWhy() {
        WelComeActivity activity = open(true);
        // With checkActivities on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, so the rate button reaches its no-store branch.
        shadowOf(app).checkActivities(true);
        tap(activity, R.id.iv_rate);
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());

        // A null active network is the offline case that the more-apps button checks before
        // opening anything.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(activity, R.id.txt_moreapp);
        assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedStorageClosesTheScreen() {
        WelComeActivity activity = open(false);
        // One denied result out of two is enough to finish the screen; code 111 is the request
        // made at launch.
        activity.onRequestPermissionsResult(111, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("My App cannot run without Storage Permissions."));
    }
}
