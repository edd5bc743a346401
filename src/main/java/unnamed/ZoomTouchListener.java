/*
 * Moves and pinch-scales the view it is attached to by setting its translation and scale. Each
 * event is copied, mapped by the view's matrix into the parent's frame, and recycled at the end.
 * lastX and lastY hold the one-finger reference point. startDistance and startScale are captured
 * when a second finger lands, and every two-finger move scales relative to them. Every event is
 * consumed.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * One finger moves the view, two fingers pinch-scale it.
 */
public class ZoomTouchListener implements View.OnTouchListener {

    private float lastX;
    private float lastY;
    private float startDistance;
    private float startScale;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Work in the parent's frame, which does not move or scale with the view.
        MotionEvent e = MotionEvent.obtain(event);
        e.transform(view.getMatrix());
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = e.getX();
                lastY = e.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Scale is relative to the moment the second finger lands. If the fingers land 100
                // px apart at scale 1.5, spreading them to 150 px gives 1.5 * 150 / 100 = 2.25.
                startDistance = distance(e);
                startScale = view.getScaleX();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // the finger left on the screen carries on moving the view
                int index = e.getActionIndex() == 0 ? 1 : 0;
                lastX = e.getX(index);
                lastY = e.getY(index);
                break;
            case MotionEvent.ACTION_MOVE:
                // With more than two fingers down, only pointers 0 and 1 set the distance.
                if (e.getPointerCount() > 1) {
                    float scale = startScale * distance(e) / startDistance;
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                } else {
                    // The delta is measured in the parent's frame, so it adds straight onto the
                    // translation. The reference point then moves to this event.
                    view.setTranslationX(view.getTranslationX() + e.getX() - lastX);
                    view.setTranslationY(view.getTranslationY() + e.getY() - lastY);
                    lastX = e.getX();
                    lastY = e.getY();
                }
                break;
        }
        e.recycle();
        return true;
    }

    private static float distance(MotionEvent event) {
        // This is the straight-line gap between pointers 0 and 1, so it needs at least two
        // pointers.
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
