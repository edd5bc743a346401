package unnamed;

import android.graphics.Bitmap;

public class BlurUtil {

    public static Bitmap blur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        return sentBitmap;
    }
}
