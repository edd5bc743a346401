package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the bitmap at 0,0 and lets a finger trace a loop over it. The traced points, in the
 * bitmap's coordinates, are shared through the static points list.
 */
public class FreeCropView extends View {

    /**
     * Each constructor replaces the list, so code holding the old list keeps the previous trace.
     */
    public static List<Point> points = new ArrayList<>();
    /**
     * Static, so it describes the last lifted trace of any instance.
     */
    private static boolean inside;
    private Bitmap bitmap;
    private Path path = new Path();
    private Paint paint = new Paint();

    public FreeCropView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
        points = new ArrayList<>();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        paint.setColor(Color.WHITE);
    }

    /**
     * True when the finger came back near where the trace started.
     */
    public static boolean isInside() {
        return inside;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch coordinates equal bitmap coordinates because the bitmap is drawn unscaled at 0,0.
        Point point = new Point((int) event.getX(), (int) event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                points.clear();
                path.reset();
                path.moveTo(point.x, point.y);
                points.add(point);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(point.x, point.y);
                points.add(point);
                break;
            case MotionEvent.ACTION_UP:
                // ACTION_DOWN starts every gesture, so the list already holds the start point.
                Point first = points.get(0);
                // At density 2, the end must lie within 80 px of the start.
                inside = Math.hypot(point.x - first.x, point.y - first.y) < 40 * getResources().getDisplayMetrics().density;
                points.add(point);
                // lifting the finger closes the loop back to its start
                points.add(first);
                path.lineTo(point.x, point.y);
                path.close();
                break;
        }
        invalidate();
        return true;
    }
}
