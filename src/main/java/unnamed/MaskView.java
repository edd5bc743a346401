package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

public class MaskView extends View {

    private int offset;

    public MaskView(Context context) {
        super(context);
    }

    public void setImageBitmap(Bitmap bitmap) {
    }

    public void setTouchEnabled(boolean touchEnabled) {
    }

    public void setMODE(int mode) {
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public void setRadius(int radius) {
    }

    public void setThreshold(int threshold) {
    }

    public void undo() {
    }

    public void redo() {
    }

    public Bitmap getFinalBitmap() {
        return null;
    }
}
