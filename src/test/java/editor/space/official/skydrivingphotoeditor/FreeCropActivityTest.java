/*
 * Tests for the free-crop screen. Each test writes a red and blue picture to a PNG in the cache
 * dir and opens the screen with its file Uri. The test traces on the crop view, which is the last
 * child of crop_it, and taps done. It then checks the preview in our_image, the static
 * FreeCropView state, and the bitmap handed to EraseActivity.sourceBitmap before the eraser is
 * started for a result.
 */
package editor.space.official.skydrivingphotoeditor;

import static editor.space.official.skydrivingphotoeditor.StartApp.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import editor.space.official.skydrivingphotoeditor.activities.EraseActivity;
import editor.space.official.skydrivingphotoeditor.activities.FreeCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import unnamed.FreeCropView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FreeCropActivityTest {

    private static final int RED = Color.rgb(200, 40, 40);
    private static final int BLUE = Color.rgb(30, 60, 220);

    /** Starts the crop screen on a picture file, red left of x 150 and blue right of it. */
    private FreeCropActivity open(int width, int height) throws Exception {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(RED);
        Canvas right = new Canvas(picture);
        // The clip covers x 150 up to the right edge, so that part turns blue and the rest stays
        // red.
        right.clipRect(150, 0, width, height);
        right.drawColor(BLUE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return open(Uri.fromFile(file));
    }

    private static FreeCropActivity open(Uri picked) {
        // The Uri is passed as a String extra, not as intent data.
        Intent intent = new Intent().putExtra("uri_img", picked.toString());
        FreeCropActivity activity = Robolectric.buildActivity(FreeCropActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static View cropView(Activity activity) {
        ViewGroup cropLayout = (ViewGroup) activity.findViewById(R.id.crop_it);
        // The crop view is the last child added to the layout, and the test relies on that order.
        return cropLayout.getChildAt(cropLayout.getChildCount() - 1);
    }

    /** Traces a triangle over the top-left of the picture, lifting at (upX, upY), and taps done. */
    private static Bitmap traceAndDone(Activity activity, int upX, int upY) {
        View view = cropView(activity);
        touch(view, MotionEvent.ACTION_DOWN, 5, 5);
        // The triangle's corners are (5,5), (400,5) and (5,330). The last two lie past a 300x240
        // picture, so the trace runs off its right and bottom edges.
        touch(view, MotionEvent.ACTION_MOVE, 400, 5);
        touch(view, MotionEvent.ACTION_MOVE, 5, 330);
        touch(view, MotionEvent.ACTION_UP, upX, upY);
        activity.findViewById(R.id.done).performClick();
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.our_image)).getDrawable()).getBitmap();
    }

    @Test
    public void traceAndDoneHandsTheMaskedPictureToTheEraser() throws Exception {
        FreeCropActivity activity = open(300, 240);
        // ending back near its start
        Bitmap preview = traceAndDone(activity, 12, 14);
        assertTrue(FreeCropView.isInside());
        // The far edge of the triangle crosses x 80 near y 268, so (80,80) is inside and keeps its
        // red. At x 295 the edge is near y 91, so (295,235) is outside and transparent.
        assertEquals(RED, preview.getPixel(80, 80));
        assertEquals(0, Color.alpha(preview.getPixel(295, 235)));
        // Gives the delayed start of the eraser 200 ms of looper time to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(EraseActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1025, started.requestCode);
        Bitmap cut = EraseActivity.sourceBitmap;
        // the blurred edge stops at the picture's edge, where the trace ran past it
        assertEquals(300, cut.getWidth());
        assertEquals(240, cut.getHeight());
        assertEquals(RED, cut.getPixel(80, 80));
        assertEquals(0, Color.alpha(cut.getPixel(295, 235)));
        // The traced points are cleared once the cut has been handed over.
        assertTrue(FreeCropView.points.isEmpty());

        // The eraser's RESULT_OK returning to the crop screen finishes it.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anOpenTraceKeepsTheOutsideInThePreviewAndTheCut() throws Exception {
        FreeCropActivity activity = open(300, 240);
        // Lifting at (5,200), far from the start, leaves the trace open, and the kept side flips.
        // The triangle's inside goes transparent and the outside corner stays opaque.
        Bitmap preview = traceAndDone(activity, 5, 200);
        assertFalse(FreeCropView.isInside());
        assertEquals(0, Color.alpha(preview.getPixel(100, 100)));
        assertNotEquals(0, Color.alpha(preview.getPixel(295, 235)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Bitmap cut = EraseActivity.sourceBitmap;
        // The cut given to the eraser matches the preview pixel for pixel at both probes.
        assertEquals(preview.getPixel(100, 100), cut.getPixel(100, 100));
        assertEquals(preview.getPixel(295, 235), cut.getPixel(295, 235));
    }

    @Test
    public void aPictureThatCannotBeOpenedClosesTheScreen() {
        // The file is never written, so the picture cannot be decoded.
        File gone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png");
        assertTrue(open(Uri.fromFile(gone)).isFinishing());
    }

    @Test
    public void doneWithNothingTracedAsksForACrop() throws Exception {
        FreeCropActivity activity = open(300, 240);
        activity.findViewById(R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Done with no trace starts no screen and shows this snackbar message instead.
        assertEquals("Please Crop it", ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void rotateAndFlipRebuildTheCropViewOverTheChangedPicture() throws Exception {
        // 10% more would be wider than the screen
        FreeCropActivity activity = open(295, 200);
        int width = cropView(activity).getWidth();
        // The crop view takes the picture's own 295 px width.
        assertEquals(295, width);
        int height = cropView(activity).getHeight();
        activity.findViewById(R.id.flip).performClick();
        Bitmap flipped = drawn(cropView(activity), width, height);
        // The flip mirrors left to right, so the blue from x 150 and up now covers the top-left
        // corner.
        assertEquals(BLUE, flipped.getPixel(5, 5));
        activity.findViewById(R.id.rotate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Rotating swaps the crop view's width and height.
        assertEquals(height, cropView(activity).getWidth());
        assertEquals(width, cropView(activity).getHeight());
        // The old crop view is replaced, not kept beside the new one.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.crop_it)).getChildCount());
    }

    /**
     * Renders the view into a new bitmap of the given size to read its drawn pixels.
     */
    private static Bitmap drawn(View view, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
