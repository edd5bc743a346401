package editor.space.official.skydrivingphotoeditor;

import static editor.space.official.skydrivingphotoeditor.StartApp.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import editor.space.official.skydrivingphotoeditor.activities.EditActivity;
import editor.space.official.skydrivingphotoeditor.activities.ImageEditActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.StickerView;
import unnamed.ViewUtils;

/**
 * Robolectric tests, with native graphics, of ImageEditActivity opened on a 200 x 200 cut-out
 * passed in through the static EditActivity.snapshot. Gestures are synthetic touches from
 * StartApp.touch plus clicks, and the main looper is idled after each one. The tests then check
 * the frame's children, the overlay and its alpha, the blurred background, the save-failure toast
 * and the drawn text sticker. The frame ll_main holds three children before any sticker is added,
 * and each sticker adds one on top.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DecorateScreenTest {

    // A 200 x 200 cut-out: a black square from 50 to 150 on transparency.
    private static ImageEditActivity open() {
        Bitmap cutOut = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        new Canvas(cutOut).drawRect(50, 50, 150, 150, new Paint());
        EditActivity.snapshot = cutOut;
        ImageEditActivity activity = Robolectric.buildActivity(ImageEditActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Lets the rows' scroll animations end.
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
        // This runs every task due by the advanced clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // One MOVE between down and up gives StickerView a single step. Equal from and to points
        // make a tap.
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
        idle();
    }

    private static void tapItem(Activity activity, int rowId, int position) {
        // Both rows still show their first item, so child i is item i.
        View row = activity.findViewById(rowId);
        View item = ((ViewGroup) row).getChildAt(position);
        // The offset of 5 px keeps the tap inside the item's top-left corner.
        drag(row, item.getLeft() + 5, item.getTop() + 5, item.getLeft() + 5, item.getTop() + 5);
    }

    @Test
    public void stickerFromTheRowMovesScalesRotatesAndDeletes() {
        ImageEditActivity activity = open();
        FrameLayout frame = (FrameLayout) activity.findViewById(R.id.ll_main);
        activity.findViewById(R.id.iv_sticker).performClick();
        idle();
        tapItem(activity, R.id.hlv_sticker, 0);
        // The new sticker is the fourth child, drawn above the three base views.
        assertEquals(4, frame.getChildCount());
        assertTrue(frame.getChildAt(3) instanceof StickerView);

        // The 128 px sticker sits in the middle; its resize handle is on the bottom-right corner.
        float cx = frame.getWidth() / 2f;
        float cy = frame.getHeight() / 2f;
        // Twice as far from the centre and a quarter turn on: scale 2, turned 90 degrees.
        drag(frame, cx + 64, cy + 64, cx - 128, cy + 128);
        // Dragging from the centre moves the sticker 10 px right. The top-left corner, at (-64,
        // -64) from the centre, became (-128, -128) after scale 2 and (128, -128) after the 90
        // degree turn, so with this move it sits at (cx+138, cy-128).
        drag(frame, cx, cy, cx + 10, cy);
        // A tap off the sticker, on the frame, takes it out of edit mode.
        drag(frame, 5, 5, 5, 5);
        // The delete handle followed the top-left corner to (cx + 138, cy - 128).
        touch(frame, MotionEvent.ACTION_DOWN, cx + 138, cy - 128);
        // The handle's centre lies on the picture's corner, and corners count as on the picture.
        // So this down selects the sticker for dragging instead of deleting it.
        assertEquals("a sticker out of edit mode is selected, not deleted", 4, frame.getChildCount());
        touch(frame, MotionEvent.ACTION_UP, cx + 138, cy - 128);
        // Now that the sticker is in edit mode, the same spot hits the delete handle and the
        // sticker is removed.
        touch(frame, MotionEvent.ACTION_DOWN, cx + 138, cy - 128);
        assertEquals(3, frame.getChildCount());
    }

    @Test
    public void overlayFromTheRowAndRatio() {
        ImageEditActivity activity = open();
        ImageView overlay = (ImageView) activity.findViewById(R.id.iv_overlayimage);
        activity.findViewById(R.id.iv_overlay).performClick();
        idle();
        // Item 0 clears the overlay (checked below), so item 1 is the first real overlay. A new
        // overlay starts at alpha 30.
        tapItem(activity, R.id.hlv_overlay, 1);
        assertNotNull(overlay.getDrawable());
        assertEquals(30, overlay.getImageAlpha());
        ((SeekBar) activity.findViewById(R.id.seek_overlay)).setProgress(200);
        // The slider's progress is used as the image alpha directly.
        assertEquals(200, overlay.getImageAlpha());
        tapItem(activity, R.id.hlv_overlay, 0);
        assertNull(overlay.getDrawable());

        ((SeekBar) activity.findViewById(R.id.seek_ratio)).setProgress(20);
        // Ratio progress 20 becomes a 20 px left margin on the main image.
        assertEquals(20, ((FrameLayout.LayoutParams) activity.findViewById(R.id.iv_main).getLayoutParams()).leftMargin);
    }

    @Test
    public void blurSliderBlursTheBackground() {
        ImageEditActivity activity = open();
        ImageView background = (ImageView) activity.findViewById(R.id.iv_blurimg);
        Bitmap blurred = ((BitmapDrawable) background.getDrawable()).getBitmap();
        // (35, 100) is 15 px left of the square, so it is clear in the cut-out but covered at the
        // starting blur.
        assertEquals(0, EditActivity.snapshot.getPixel(35, 100));
        assertNotEquals(0, Color.alpha(blurred.getPixel(35, 100)));

        activity.findViewById(R.id.iv_blur).performClick();
        idle();
        // Sliding to 0 blurs with radius 10: 15 px off the square stays clear, 5 px off does not.
        SeekBar slider = (SeekBar) activity.findViewById(R.id.seek_blur);
        // A zero-length drag at x = 0 sets the slider to its minimum.
        drag(slider, 0, slider.getHeight() / 2f, 0, slider.getHeight() / 2f);
        blurred = ((BitmapDrawable) background.getDrawable()).getBitmap();
        assertEquals(0, Color.alpha(blurred.getPixel(35, 100)));
        assertNotEquals(0, Color.alpha(blurred.getPixel(45, 100)));
        // The snapshot's own square stays unchanged, so blurring works on another bitmap.
        assertEquals(0xff000000, EditActivity.snapshot.getPixel(100, 100));
    }

    @Test
    public void saveThatCannotWriteOpensNoPreview() throws Exception {
        ImageEditActivity activity = open();
        // a file where the app's folder goes
        new File(Environment.getExternalStorageDirectory(), ViewUtils.appName).createNewFile();
        // Creating the folder fails while a file holds its name, so the save fails before any
        // preview starts.
        activity.findViewById(R.id.iv_save).performClick();
        assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void textDialogAddsTheStyledTextAsASticker() {
        ImageEditActivity activity = open();
        FrameLayout frame = (FrameLayout) activity.findViewById(R.id.ll_main);
        activity.findViewById(R.id.iv_text).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.done).performClick();
        assertEquals("Please Add Text...", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.edtext)).setText("   ");
        ShadowToast.reset();
        dialog.findViewById(R.id.done).performClick();
        assertEquals("Please Add Text...", ShadowToast.getTextOfLatestToast());
        // Rejected text, whether empty or blank, adds no sticker.
        assertEquals(3, frame.getChildCount());

        ((EditText) dialog.findViewById(R.id.edtext)).setText("Hi");
        TextView text = (TextView) dialog.findViewById(R.id.afltext);
        ViewGroup grid = (ViewGroup) dialog.findViewById(R.id.rvtext);
        dialog.findViewById(R.id.ivchangefont).performClick();
        idle();
        // The font option fills the shared grid with four entries. Later the colour option reuses
        // the same grid.
        assertEquals(4, grid.getChildCount());
        android.graphics.Typeface before = text.getTypeface();
        grid.getChildAt(1).performClick();
        assertNotEquals(before, text.getTypeface());
        dialog.findViewById(R.id.ivchangecolor).performClick();
        idle();
        grid.getChildAt(2).performClick();
        dialog.findViewById(R.id.done).performClick();
        idle();

        assertEquals(4, frame.getChildCount());
        StickerView sticker = (StickerView) frame.getChildAt(3);
        // With edit mode off, the frame and handles are not drawn, so only the text's own pixels
        // are scanned.
        sticker.setInEdit(false);
        Bitmap drawn = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        sticker.draw(new Canvas(drawn));
        int[] pixels = new int[frame.getWidth() * frame.getHeight()];
        drawn.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        boolean red = false;
        for (int pixel : pixels) {
            // Only an exact match of the expected colour counts, so anti-aliased edges don't
            // matter as long as one solid pixel exists.
            red |= pixel == 0xffe60012;
        }
        assertTrue("the text is drawn in the chosen colour", red);
        // The result is still the default CANCELED, so callers waiting on RESULT_OK keep running.
        assertEquals("adding text does not close the screen's callers", Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
