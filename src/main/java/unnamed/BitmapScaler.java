package unnamed;

import android.graphics.Bitmap;

public class BitmapScaler {

    /**
     * The bitmap scaled to fit inside width x height, its aspect ratio kept.
     */
    public static Bitmap scaleToFit(Bitmap bitmap, int width, int height) {
        // For example, 1000x500 into 300x300 gives scale min(0.3, 0.6) = 0.3, so the result is
        // 300x150.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Math.max keeps a very thin side from rounding to zero pixels.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
