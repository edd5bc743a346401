/*
 * Draws a bitmap through a Matrix and, in edit mode, outlines the picture's mapped corners and
 * centres a handle bitmap on the top-left and bottom-right corners. On ACTION_DOWN, onTouchEvent
 * hit-tests the handles (only in edit mode) and then the picture, and picks delete, resize or
 * drag. Later moves either post-translate the matrix or post-scale and rotate it around the
 * picture's centre. The matrix is the state shared by drawing, hit tests and touch handling, and
 * the last* fields carry the previous touch from one event to the next. setBitmap or
 * setImageResource must run before layout and drawing, because onSizeChanged, onDraw and corners
 * all read bitmap. The listener must be set before a touch reaches a handle or the picture.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import editor.space.official.skydrivingphotoeditor.R;

/**
 * A picture laid over the whole frame, placed by a matrix. In edit mode it shows a frame with a
 * delete handle on the top-left corner and a resize/rotate handle on the bottom-right corner.
 */
public class StickerView extends View {

    /**
     * onDeleteClick fires on a down on the delete handle. onEdit fires when a picture that is not
     * in edit mode is touched. onTop fires after every down the sticker keeps. The view changes
     * inEdit only through setInEdit.
     */
    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);
    }

    /**
     * A mode is chosen on ACTION_DOWN and kept through the moves that follow. Any action other
     * than DOWN or MOVE (up, cancel, pointer changes) puts it back to MODE_NONE.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_RESIZE = 2;

    private Bitmap bitmap;
    private Bitmap deleteBitmap;
    private Bitmap resizeBitmap;
    /**
     * Maps bitmap pixel coordinates to view coordinates. It is reset by setBitmap, translated once
     * by onSizeChanged, and changed by every drag or resize move.
     */
    private Matrix matrix = new Matrix();
    private Paint framePaint = new Paint();
    private boolean inEdit;
    private int mode = MODE_NONE;
    /**
     * These hold the finger position and its distance and angle (in degrees) from the picture's
     * centre. They are saved only after a DOWN or MOVE the view keeps, so each MOVE is measured
     * from the event before it.
     */
    private float lastX, lastY, lastDistance, lastAngle;
    private OperationListener operationListener;

    public StickerView(Context context) {
        super(context);
        deleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_delete);
        resizeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_resize);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2);
    }

    public void setImageResource(int resId) {
        setBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    /**
     * Resetting the matrix drops any earlier moves. Centring happens only on the first size
     * change, so a bitmap set after layout starts at the top-left.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        matrix.reset();
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new sticker starts in the middle of the frame once the frame's size is known.
        if (oldw == 0 && oldh == 0) {
            // For a 720 x 1000 view and a 128 x 128 bitmap, the translation is (296, 436).
            // Dividing by 2f keeps half pixels.
            matrix.postTranslate((w - bitmap.getWidth()) / 2f, (h - bitmap.getHeight()) / 2f);
        }
    }

    // The picture's corners in view coordinates: top-left, top-right, bottom-right, bottom-left.
    private float[] corners() {
        // These are x,y pairs in bitmap pixels, in the corner order above. mapPoints overwrites
        // them with view coordinates.
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            float[] p = corners();
            for (int i = 0; i < 8; i += 2) {
                // The modulo wraps the last corner back to the first. With i = 6, bottom-left
                // (p[6], p[7]) joins top-left (p[0], p[1]), so four lines close the outline.
                canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], framePaint);
            }
            // Subtracting half the handle's size centres each handle on its corner. The handles
            // are drawn unrotated, whatever the matrix does.
            canvas.drawBitmap(deleteBitmap, p[0] - deleteBitmap.getWidth() / 2f, p[1] - deleteBitmap.getHeight() / 2f, null);
            canvas.drawBitmap(resizeBitmap, p[4] - resizeBitmap.getWidth() / 2f, p[5] - resizeBitmap.getHeight() / 2f, null);
        }
    }

    private static boolean onHandle(Bitmap handle, float x, float y, float cx, float cy) {
        // The hit area is an axis-aligned box of the handle's size centred on the corner, with its
        // edges included. For a 40 px handle, a touch counts if it is within 20 px on each axis.
        return Math.abs(x - cx) <= handle.getWidth() / 2f && Math.abs(y - cy) <= handle.getHeight() / 2f;
    }

    private boolean onPicture(float x, float y) {
        Matrix inverse = new Matrix();
        // Mapping the touch back through the inverse matrix tests it in bitmap pixels, so a scaled
        // or rotated picture is hit exactly on its own outline. The bounds include the edges.
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // The corners are taken before the switch, so hit tests and the centre use the matrix as
        // it stood before this event.
        float[] p = corners();
        // The resize handle turns around the picture's centre.
        float cx = (p[0] + p[4]) / 2;
        // The midpoint of the top-left to bottom-right diagonal is the mapped centre of the
        // bitmap, because translate, scale and rotate keep midpoints.
        float cy = (p[1] + p[5]) / 2;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Delete is tested first, so it wins where the two handles overlap. It returns
                // before onTop and before the last* values are saved.
                if (inEdit && onHandle(deleteBitmap, x, y, p[0], p[1])) {
                    operationListener.onDeleteClick();
                    return true;
                }
                if (inEdit && onHandle(resizeBitmap, x, y, p[4], p[5])) {
                    mode = MODE_RESIZE;
                } else if (onPicture(x, y)) {
                    mode = MODE_DRAG;
                    if (!inEdit) {
                        // The first touch on a sticker that is not in edit mode reports onEdit and
                        // starts dragging in the same gesture.
                        operationListener.onEdit(this);
                    }
                } else {
                    // Lets the touch reach the stickers below and the frame.
                    return false;
                }
                // This runs for both a resize down and a drag down.
                operationListener.onTop(this);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == MODE_RESIZE) {
                    // Each MOVE applies only the change since the last event. Example: a down on
                    // the handle at (cx+64, cy+64) gives a distance of about 90.5 at 45 degrees. A
                    // move to (cx-128, cy+128) gives about 181 at 135 degrees, which means scale 2
                    // and rotate +90.
                    float distance = (float) Math.hypot(x - cx, y - cy);
                    float angle = (float) Math.toDegrees(Math.atan2(y - cy, x - cx));
                    matrix.postScale(distance / lastDistance, distance / lastDistance, cx, cy);
                    // Scaling and rotating both pivot on the centre, so the centre stays fixed and
                    // the next event's cx, cy matches this one.
                    matrix.postRotate(angle - lastAngle, cx, cy);
                }
                invalidate();
                break;
            default:
                // The gesture ends here without saving last* values. The event is still consumed.
                mode = MODE_NONE;
                return true;
        }
        lastX = x;
        lastY = y;
        lastDistance = (float) Math.hypot(x - cx, y - cy);
        lastAngle = (float) Math.toDegrees(Math.atan2(y - cy, x - cx));
        return true;
    }
}
