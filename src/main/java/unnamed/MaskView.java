/*
 * Keeps a history of bitmap snapshots plus a working copy of the current one, which touches edit
 * through a canvas. Each drag or tap is mapped into picture coordinates: the picture is centred
 * and the brush is lifted by offset. The chosen mode then draws on the copy. When the finger
 * lifts, a snapshot is appended and any redo steps beyond the current one are dropped. Undo and
 * redo only move the step index and copy that snapshot again.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Eraser view. Modes: 0 draws only, 1 erases a circle along a drag, 2 erases the colour region
 * around a tap, 4 paints the original back along a drag, 5 draws the original faintly (overlay).
 * Each finished stroke or tap is kept as a step for undo and redo.
 */
public class MaskView extends View {

    // Static so the overlay, which is never given a bitmap, draws the editor's original.
    private static Bitmap original;
    private Bitmap bitmap;
    private Canvas canvas;
    /**
     * Immutable snapshots: index 0 is the picture given to setImageBitmap, and step points at the
     * snapshot the working bitmap was copied from.
     */
    private ArrayList<Bitmap> steps = new ArrayList<>();
    private int step;
    private boolean touchEnabled;
    private boolean touching;
    private int mode;
    private int offset;
    private int radius;
    private int threshold;
    private float lastX;
    private float lastY;
    /**
     * CLEAR turns stroked pixels transparent. SRC, once it has the original as a shader, paints
     * the original's pixels back under the stroke.
     */
    private Paint erasePaint = strokePaint(PorterDuff.Mode.CLEAR);
    private Paint restorePaint = strokePaint(PorterDuff.Mode.SRC);
    private Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint overlayPaint = new Paint();

    public MaskView(Context context) {
        super(context);
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setStrokeWidth(3);
        cursorPaint.setColor(Color.RED);
        overlayPaint.setAlpha(80);
    }

    private static Paint strokePaint(PorterDuff.Mode mode) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setXfermode(new PorterDuffXfermode(mode));
        return paint;
    }

    public void setImageBitmap(Bitmap bitmap) {
        original = bitmap;
        // CLAMP repeats the edge pixels if a stroke runs past the picture.
        restorePaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        steps.clear();
        steps.add(bitmap.copy(Bitmap.Config.ARGB_8888, false));
        show(0);
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public void setMODE(int mode) {
        this.mode = mode;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public void setRadius(int radius) {
        this.radius = radius;
        // The stroke width is twice the radius, so the line matches the red cursor circle of that
        // radius.
        erasePaint.setStrokeWidth(2 * radius);
        restorePaint.setStrokeWidth(2 * radius);
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public void undo() {
        if (step > 0) {
            show(step - 1);
        }
    }

    public void redo() {
        if (step < steps.size() - 1) {
            show(step + 1);
        }
    }

    public Bitmap getFinalBitmap() {
        return bitmap;
    }

    private void show(int index) {
        step = index;
        // A mutable copy, so edits never touch the stored snapshot and undo can return to it.
        bitmap = steps.get(index).copy(Bitmap.Config.ARGB_8888, true);
        canvas = new Canvas(bitmap);
        invalidate();
    }

    // The picture is drawn centred in the view.
    private float left() {
        // For a view 1080 px wide and a picture 800 px wide, left is 140, so a touch at x 500 maps
        // to picture x 360.
        return (getWidth() - original.getWidth()) / 2f;
    }

    private float top() {
        return (getHeight() - original.getHeight()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.translate(left(), top());
        if (mode == 5) {
            canvas.drawBitmap(original, 0, 0, overlayPaint);
            return;
        }
        canvas.drawBitmap(bitmap, 0, 0, null);
        if (touching && (mode == 1 || mode == 4)) {
            canvas.drawCircle(lastX, lastY, radius, cursorPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            // Returning false lets other views handle the touch.
            return false;
        }
        float x = event.getX() - left();
        float y = event.getY() - top();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                if (mode == 2 && x >= 0 && y >= 0 && x < bitmap.getWidth() && y < bitmap.getHeight()) {
                    eraseRegion((int) x, (int) y);
                }
                // the stroke starts with a dot under the brush
                lastX = x;
                lastY = y - offset;
            case MotionEvent.ACTION_MOVE:
                // The brush works offset pixels above the finger, so the finger does not hide it.
                if (mode == 1 || mode == 4) {
                    // On ACTION_DOWN the case falls through to here with lastX and lastY already
                    // at the touch point, so the line has zero length.
                    canvas.drawLine(lastX, lastY, x, y - offset, mode == 1 ? erasePaint : restorePaint);
                }
                lastX = x;
                lastY = y - offset;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                // Every touch that ends records a snapshot, in every mode. Steps after the current
                // one are discarded first, so redo is lost after a new edit.
                steps.subList(step + 1, steps.size()).clear();
                steps.add(bitmap.copy(Bitmap.Config.ARGB_8888, false));
                step++;
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Clears the pixels connected to (x, y) whose channels each lie within threshold of its colour.
     */
    private void eraseRegion(int x, int y) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int seed = pixels[y * width + x];
        boolean[] seen = new boolean[pixels.length];
        // Each pixel is pushed at most once, guarded by seen, so a stack as long as the pixel
        // array cannot overflow.
        int[] stack = new int[pixels.length];
        int size = 0;
        stack[size++] = y * width + x;
        seen[y * width + x] = true;
        while (size > 0) {
            int i = stack[--size];
            pixels[i] = 0;
            int px = i % width;
            // Left and right neighbours are skipped at the ends of a row, so the fill does not
            // wrap onto the next row; up and down are checked by the bounds test below.
            int[] next = {px > 0 ? i - 1 : -1, px < width - 1 ? i + 1 : -1, i - width, i + width};
            for (int n : next) {
                if (n >= 0 && n < pixels.length && !seen[n] && isNear(pixels[n], seed)) {
                    seen[n] = true;
                    stack[size++] = n;
                }
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    private boolean isNear(int color, int seed) {
        for (int shift = 0; shift < 32; shift += 8) {
            // Every channel, alpha included, is compared with the seed rather than with the
            // neighbour. With threshold 10, seed 0xFF808080 and colour 0xFF8A8080 differ by 10 in
            // red and still match.
            if (Math.abs(((color >> shift) & 0xff) - ((seed >> shift) & 0xff)) > threshold) {
                return false;
            }
        }
        return true;
    }
}
