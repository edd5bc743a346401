/*
 * Tests for the vault list and the privacy page. The vault tests put JPEG files in the app folder
 * on external storage. They then check the row names and sizes, delete after confirmation, share
 * through FileProvider, and handle a file that is removed while the list is shown. assertRows
 * drains the looper first, then compares each row against the name and size pairs given in order.
 * The privacy test sets AppUtils.privacyUrl and follows the welcome screen's link into the
 * WebView.
 */
package editor.space.official.skydrivingphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import editor.space.official.skydrivingphotoeditor.activities.MyVaultActivity;
import editor.space.official.skydrivingphotoeditor.activities.PrivacyPolicyActivity;
import editor.space.official.skydrivingphotoeditor.activities.WelComeActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppUtils;
import unnamed.ViewUtils;

@RunWith(RobolectricTestRunner.class)
public class VaultAndPrivacyTest {

    private static void assertRows(ListView list, String... nameAndSize) {
        shadowOf(Looper.getMainLooper()).idle();
        // The arguments come in name and size pairs, so the row count is half their number.
        assertEquals(nameAndSize.length / 2, list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(nameAndSize[2 * i], ((TextView) list.getChildAt(i).findViewById(R.id.txt_imgname)).getText().toString());
            assertEquals(nameAndSize[2 * i + 1], ((TextView) list.getChildAt(i).findViewById(R.id.txt_imgsize)).getText().toString());
        }
    }

    @Test
    public void vaultListsSavedPicturesNewestFirstDeletesAfterConfirmingAndShares() throws Exception {
        Robolectric.buildActivity(MyVaultActivity.class).setup();
        // With no saved pictures, the vault reports it in a toast.
        assertEquals("No Image Found..", ShadowToast.getTextOfLatestToast());

        File folder = new File(Environment.getExternalStorageDirectory(), ViewUtils.appName);
        folder.mkdirs();
        File newer = new File(folder, "a.jpg");
        Files.write(newer.toPath(), new byte[100]);
        File older = new File(folder, "b.jpg");
        Files.write(older.toPath(), new byte[2560]);
        // a.jpg is 100 bytes and b.jpg is 2560 bytes, shown as 2.5 KiB. b.jpg is dated 60 s
        // earlier, which makes it the older file.
        older.setLastModified(newer.lastModified() - 60000);

        MyVaultActivity vault = Robolectric.buildActivity(MyVaultActivity.class).setup().get();
        ListView list = (ListView) vault.findViewById(R.id.lv_vault);
        // Rows are ordered newest first.
        assertRows(list, "a.jpg", "100 B", "b.jpg", "2.5 KiB");

        list.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        // The file is deleted only after the dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertRows(list, "b.jpg", "2.5 KiB");
        assertFalse(newer.exists());

        WelComeActivityTest.forgetFileProviderRoots();
        list.getChildAt(0).findViewById(R.id.iv_share).performClick();
        // Sharing goes through a chooser, and the real share intent travels in its EXTRA_INTENT.
        Intent share = shadowOf(vault).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(FileProvider.getUriForFile(vault, "editor.space.official.skydrivingphotoeditor.provider", older),
                share.getParcelableExtra(Intent.EXTRA_STREAM));

        // removed by another app while the list is shown
        older.delete();
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        // A file deleted under the list keeps its name row, but its size shows empty.
        assertRows(list, "b.jpg", "");
    }

    @Test
    public void privacyTextOpensThePageTheConfigNamed() {
        // Set before the welcome screen is built, so its privacy link opens this URL.
        AppUtils.privacyUrl = "http://localhost/privacy";
        WelComeActivity welcome = Robolectric.buildActivity(WelComeActivity.class).setup().get();
        welcome.findViewById(R.id.txt_privacypolicy).performClick();
        Intent page = shadowOf(welcome).getNextStartedActivity();
        PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class, page).setup().get();
        assertEquals("http://localhost/privacy", shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
