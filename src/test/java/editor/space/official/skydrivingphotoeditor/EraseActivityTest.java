/*
 * Tests for the eraser screen, run under Robolectric with native graphics on a synthetic 320x160
 * picture. open paints the picture, passes it through the static EraseActivity.sourceBitmap,
 * builds the activity and drains the main looper. touch turns picture coordinates into view
 * coordinates before dispatching. The assertions read colour or alpha straight from the mask
 * view's final bitmap. Undo and redo finish on another thread, so clickAndWait polls the looper
 * until the pixel changes.
 */
package editor.space.official.skydrivingphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import editor.space.official.skydrivingphotoeditor.activities.EditActivity;
import editor.space.official.skydrivingphotoeditor.activities.EraseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import unnamed.MaskView;
import unnamed.ViewUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraseActivityTest {

    /**
     * Each channel is 20 below white, and the auto tap clears it together with white. BLUE stops
     * the fill, so the threshold lies between the two.
     */
    private static final int NEAR_WHITE = Color.rgb(235, 235, 235);
    private static final int BLUE = Color.rgb(30, 60, 220);

    /** Opens the eraser on a 320x160 picture: columns of 80 white, near-white, blue, white. */
    private EraseActivity open(boolean fromEdit) {
        Bitmap picture = Bitmap.createBitmap(320, 160, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        int[] colors = {NEAR_WHITE, BLUE};
        // Both fills start from a white background. Pass 0 clips columns 80..160 and paints them
        // NEAR_WHITE. Pass 1 clips columns 160..240 and paints them BLUE.
        for (int i = 0; i < 2; i++) {
            // A fresh Canvas is made on each pass because clipRect intersects with the existing
            // clip. Reusing one canvas would leave the second clip empty, and the blue column
            // would never be painted.
            Canvas canvas = new Canvas(picture);
            canvas.clipRect(80 + 80 * i, 0, 160 + 80 * i, 160);
            canvas.drawColor(colors[i]);
        }
        // Set before the activity is built, because setup() runs onCreate and the later lifecycle
        // steps at once.
        EraseActivity.sourceBitmap = picture;
        Intent intent = new Intent().putExtra("fromEdit", fromEdit);
        EraseActivity activity = Robolectric.buildActivity(EraseActivity.class, intent).setup().get();
        // Runs whatever the activity posted to the main thread while it started, so the mask view
        // is laid out before any touch.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A touch on the editor at picture coordinates (x, y). */
    private static void touch(int action, float x, float y) {
        MaskView view = EraseActivity.maskView;
        // The picture is centred vertically in the view, so half the spare height is added. For
        // example, a 560 px tall view over the 160 px bitmap adds 200.
        StartApp.touch(view, action, x, y + (view.getHeight() - view.getFinalBitmap().getHeight()) / 2f);
    }

    private static void autoTapAtTopLeft(Activity activity) {
        activity.findViewById(R.id.iv_Auto).performClick();
        touch(MotionEvent.ACTION_DOWN, 20, 20);
        touch(MotionEvent.ACTION_UP, 20, 20);
    }

    private static int alphaAt(int x, int y) {
        return Color.alpha(EraseActivity.maskView.getFinalBitmap().getPixel(x, y));
    }

    /** Clicks undo or redo and waits for its worker to hand the step to the main thread. */
    private static void clickAndWait(Activity activity, int id, int x, int y, int alpha) throws Exception {
        activity.findViewById(id).performClick();
        // Polls at most 250 times at 20 ms each, about 5 s, and stops as soon as the pixel has the
        // expected alpha. Each pass idles the looper so the step the worker posted can be applied.
        for (int i = 0; i < 250 && alphaAt(x, y) != alpha; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Reached on timeout as well, so a step that never arrives fails here and does not hang.
        assertEquals(alpha, alphaAt(x, y));
    }

    @Test
    public void manualStrokeErasesUnderTheBrushAndUndoRedoStepIt() throws Exception {
        EraseActivity activity = open(false);
        activity.findViewById(R.id.iv_Manual).performClick();
        // the brush (radius 28) works 200 px above the finger
        touch(MotionEvent.ACTION_DOWN, 40, 280);
        touch(MotionEvent.ACTION_MOVE, 120, 280);
        touch(MotionEvent.ACTION_UP, 120, 280);
        // Finger y 280 puts the brush centre at picture y 80, sweeping x from 40 to 120. (80,80)
        // lies on the path. (40,100) is 20 from the start point, inside radius 28. (80,120) is 40
        // below the path and stays opaque.
        assertEquals(0, alphaAt(80, 80));
        assertEquals(0, alphaAt(40, 100));
        assertEquals(255, alphaAt(80, 120));

        // Undo makes the stroke's pixel opaque again, and redo clears it once more.
        clickAndWait(activity, R.id.iv_Undo, 80, 80, 255);
        clickAndWait(activity, R.id.iv_Redo, 80, 80, 0);
    }

    @Test
    public void autoTapClearsTheConnectedColoursWithinTheThreshold() {
        EraseActivity activity = open(false);
        // The tap at (20,20) lands on white and clears everything connected within the threshold:
        // the white column (x 0..80) and the near-white column (x 80..160).
        autoTapAtTopLeft(activity);
        assertEquals(0, alphaAt(40, 80));
        assertEquals(0, alphaAt(120, 80));
        assertEquals(BLUE, EraseActivity.maskView.getFinalBitmap().getPixel(200, 80));
        // white again, but not connected past the blue
        assertEquals(Color.WHITE, EraseActivity.maskView.getFinalBitmap().getPixel(280, 80));
    }

    @Test
    public void restoreBringsTheOriginalBack() {
        EraseActivity activity = open(false);
        autoTapAtTopLeft(activity);
        // Restore mode shows the overlay. A tap at finger y 280 works at picture y 80, like the
        // brush.
        activity.findViewById(R.id.iv_Restore).performClick();
        assertEquals(View.VISIBLE, EraseActivity.overlayView.getVisibility());
        touch(MotionEvent.ACTION_DOWN, 120, 280);
        touch(MotionEvent.ACTION_UP, 120, 280);
        // (120,80) gets back its original near-white. (40,80) is 80 px from the brush centre,
        // outside radius 28, so it stays cleared.
        assertEquals(NEAR_WHITE, EraseActivity.maskView.getFinalBitmap().getPixel(120, 80));
        assertEquals(0, alphaAt(40, 80));
    }

    @Test
    public void zoomMovesAndPinchScalesTheEditor() {
        EraseActivity activity = open(false);
        // In zoom mode, touches on main_rel move and scale it instead of erasing.
        activity.findViewById(R.id.iv_Zoom).performClick();
        View main = activity.findViewById(R.id.main_rel);
        long now = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 130, 90, 0));
        // A drag from (100,100) to (130,90) moves the view by the finger's delta, 30 right and 10
        // up.
        assertEquals(30f, main.getTranslationX(), 0.01f);
        assertEquals(-10f, main.getTranslationY(), 0.01f);
        // A second finger goes down at pointer index 1, shifted into the action's index bits, with
        // the fingers 50 apart. Moving to 100 apart doubles the spread, which gives scale 2.
        main.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50));
        main.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 100));
        assertEquals(2f, main.getScaleX(), 0.01f);
        assertEquals(2f, main.getScaleY(), 0.01f);

        activity.findViewById(R.id.iv_Back).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Two fingers distance apart, the first where the drag left it. */
    private static MotionEvent pinch(int action, float distance) {
        // Pointer ids 0 and 1 sit on the line y 100. The first is at x 100 and the second distance
        // further right.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 100 + i * distance;
            coords[i].y = 100;
        }
        long now = SystemClock.uptimeMillis();
        // Builds the event for two pointers with no meta or button state, x and y precision 1, and
        // device id, edge flags, source and flags all 0.
        return MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void saveWritesTheTrimmedPngAndOpensTheEditScreen() throws Exception {
        EraseActivity activity = open(false);
        autoTapAtTopLeft(activity);
        activity.findViewById(R.id.iv_save).performClick();
        // Advances the main looper's clock by 7.1 s so delayed work posted by the save runs inside
        // the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7100));

        File file = new File(activity.getCacheDir(), ViewUtils.cropImageFileName);
        Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(file));
        // the cleared left half is trimmed off, all of the right half kept
        assertEquals(160, saved.getWidth());
        assertEquals(160, saved.getHeight());
        assertEquals(BLUE, saved.getPixel(0, 0));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(EditActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(Uri.fromFile(file), started.intent.getData());
        // The edit screen is opened for a result with request code 1025.
        assertEquals(1025, started.requestCode);
    }

    @Test
    public void saveFromTheEditScreenHandsTheCutOutBack() {
        EraseActivity activity = open(true);
        activity.findViewById(R.id.iv_save).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7100));
        // When opened with fromEdit true, save returns RESULT_OK to the caller and finishes
        // instead of starting the edit screen.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // No erasing took place, so the source keeps its full 320 width.
        assertEquals(320, EraseActivity.sourceBitmap.getWidth());
        // all of it erased
        assertEquals(320, EraseActivity.cropTransparent(Bitmap.createBitmap(320, 160, Bitmap.Config.ARGB_8888)).getWidth());
    }
}
