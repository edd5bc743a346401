package unnamed;

import android.view.MotionEvent;
import android.view.View;

public class ZoomTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }
}
