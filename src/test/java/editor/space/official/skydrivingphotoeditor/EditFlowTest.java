package editor.space.official.skydrivingphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import editor.space.official.skydrivingphotoeditor.activities.EditActivity;
import editor.space.official.skydrivingphotoeditor.activities.EraseActivity;
import editor.space.official.skydrivingphotoeditor.activities.ImageEditActivity;
import editor.space.official.skydrivingphotoeditor.activities.SavePreviewActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import unnamed.ViewUtils;

/**
 * Walks the chain EditActivity, EraseActivity, ImageEditActivity, SavePreviewActivity. Bitmaps and
 * the saved path are handed over through the static fields EraseActivity.sourceBitmap,
 * EditActivity.snapshot and ImageEditActivity.savedPath. Each screen is built separately with
 * Robolectric from the intent its predecessor started, and results are sent back with
 * receiveResult. The first test checks the saved JPEG, the media-scan broadcast, sharing through a
 * content URI, and that RESULT_OK closes every screen. The second checks that back finishes with
 * RESULT_CANCELED.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditFlowTest {

    private final Application context = RuntimeEnvironment.getApplication();

    private static Bitmap shown(Activity activity, int id) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    private static Intent started(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private Uri cutOutFile() throws Exception {
        // The blank 60 x 40 PNG is written under the name EditActivity loads, and its width
        // identifies it on screen.
        File file = new File(context.getCacheDir(), ViewUtils.cropImageFileName);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return Uri.fromFile(file);
    }

    @Test
    public void eraseAgainThenDecorateSavePreviewShareAndDoneCloseTheChain() throws Exception {
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, new Intent().setData(cutOutFile())).setup().get();
        assertEquals(60, shown(edit, R.id.iv_edit).getWidth());

        edit.findViewById(R.id.tv_erase).performClick();
        Intent erase = started(edit, EraseActivity.class);
        assertTrue(erase.getBooleanExtra("fromEdit", false));
        // The edit screen hands the erase screen the very bitmap it is showing.
        assertSame(shown(edit, R.id.iv_edit), EraseActivity.sourceBitmap);
        Bitmap reErased = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        // Replacing the static field before RESULT_OK stands in for the erase screen's output. The
        // edit screen then shows exactly that instance.
        EraseActivity.sourceBitmap = reErased;
        shadowOf(edit).receiveResult(erase, Activity.RESULT_OK, null);
        assertSame(reErased, shown(edit, R.id.iv_edit));

        edit.findViewById(R.id.tv_next).performClick();
        Intent decorate = started(edit, ImageEditActivity.class);
        // Next hands the current bitmap to the decorating screen through snapshot.
        assertSame(reErased, EditActivity.snapshot);
        ImageEditActivity decorator = Robolectric.buildActivity(ImageEditActivity.class, decorate).setup().get();
        // Idling lets layout finish, since the saved image's width must equal ll_main's.
        shadowOf(Looper.getMainLooper()).idle();
        decorator.findViewById(R.id.iv_save).performClick();

        File saved = new File(ImageEditActivity.savedPath);
        InputStream in;
        assertEquals(new File(Environment.getExternalStorageDirectory(), ViewUtils.appName), saved.getParentFile());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding bounds only reads the header, giving the type and size without pixels.
        options.inJustDecodeBounds = true;
        in = new FileInputStream(saved);
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(decorator.findViewById(R.id.ll_main).getWidth(), options.outWidth);
        // Index 0 relies on the media scan being the first broadcast sent in this test.
        Intent scan = shadowOf(context).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());

        Intent preview = started(decorator, SavePreviewActivity.class);
        SavePreviewActivity previewer = Robolectric.buildActivity(SavePreviewActivity.class, preview).setup().get();
        // The preview loads the file at savedPath, so its width matches the saved JPEG's.
        assertEquals(options.outWidth, shown(previewer, R.id.iv_preview).getWidth());
        previewer.findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(previewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent inside EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // Read through the FileProvider as the receiving app would (left open: closing it needs
        // java.io opened to reflection on this host).
        in = context.getContentResolver().openInputStream(stream);
        assertEquals(options.outWidth, BitmapFactory.decodeStream(in).getWidth());

        previewer.findViewById(R.id.iv_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(previewer).getResultCode());
        // Each screen that receives RESULT_OK finishes. The edit screen also sets RESULT_OK
        // itself, passing the close on to its own caller.
        shadowOf(decorator).receiveResult(preview, Activity.RESULT_OK, null);
        assertTrue(decorator.isFinishing());
        shadowOf(edit).receiveResult(decorate, Activity.RESULT_OK, null);
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
    }

    @Test
    public void backLeavesOnlyTheScreen() throws Exception {
        Uri cutOut = cutOutFile();
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, new Intent().setData(cutOut)).setup().get();
        edit.findViewById(R.id.iv_back).performClick();
        // savedPath is set by hand because this preview is built without a decorating screen
        // before it.
        ImageEditActivity.savedPath = cutOut.getPath();
        SavePreviewActivity previewer = Robolectric.buildActivity(SavePreviewActivity.class).setup().get();
        previewer.findViewById(R.id.iv_back).performClick();
        // Back finishes each screen without setting a result, so CANCELED leaves earlier screens
        // open.
        for (Activity activity : new Activity[]{edit, previewer}) {
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        }
    }
}
