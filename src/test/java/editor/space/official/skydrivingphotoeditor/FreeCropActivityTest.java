package editor.space.official.skydrivingphotoeditor;

import static editor.space.official.skydrivingphotoeditor.StartApp.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

    /** Starts the crop screen on a 300x240 picture file, red on the left half and blue on the right. */
    private FreeCropActivity open() throws Exception {
        Bitmap picture = Bitmap.createBitmap(300, 240, Bitmap.Config.ARGB_8888);
        picture.eraseColor(RED);
        Canvas right = new Canvas(picture);
        right.clipRect(150, 0, 300, 240);
        right.drawColor(BLUE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent().putExtra("uri_img", Uri.fromFile(file).toString());
        FreeCropActivity activity = Robolectric.buildActivity(FreeCropActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static View cropView(Activity activity) {
        ViewGroup cropLayout = (ViewGroup) activity.findViewById(R.id.crop_it);
        return cropLayout.getChildAt(cropLayout.getChildCount() - 1);
    }

    @Test
    public void traceAndDoneHandsTheMaskedPictureToTheEraser() throws Exception {
        FreeCropActivity activity = open();
        View view = cropView(activity);
        touch(view, MotionEvent.ACTION_DOWN, 5, 5);
        touch(view, MotionEvent.ACTION_UP, 200, 100);
        assertFalse(FreeCropView.isInside());
        // a triangle over the top-left of the picture, ending back near its start
        touch(view, MotionEvent.ACTION_DOWN, 5, 5);
        touch(view, MotionEvent.ACTION_MOVE, 400, 5);
        touch(view, MotionEvent.ACTION_MOVE, 5, 330);
        touch(view, MotionEvent.ACTION_UP, 12, 14);
        assertTrue(FreeCropView.isInside());

        activity.findViewById(R.id.done).performClick();
        Bitmap preview = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.our_image)).getDrawable()).getBitmap();
        assertEquals(RED, preview.getPixel(80, 80));
        assertEquals(0, Color.alpha(preview.getPixel(295, 235)));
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
        assertTrue(FreeCropView.points.isEmpty());

        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void doneWithNothingTracedAsksForACrop() throws Exception {
        FreeCropActivity activity = open();
        activity.findViewById(R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Please Crop it", ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void rotateAndFlipRebuildTheCropViewOverTheChangedPicture() throws Exception {
        FreeCropActivity activity = open();
        int width = cropView(activity).getWidth();
        int height = cropView(activity).getHeight();
        activity.findViewById(R.id.flip).performClick();
        Bitmap flipped = drawn(cropView(activity), width, height);
        assertEquals(BLUE, flipped.getPixel(5, 5));
        activity.findViewById(R.id.rotate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(height, cropView(activity).getWidth());
        assertEquals(width, cropView(activity).getHeight());
    }

    private static Bitmap drawn(View view, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
