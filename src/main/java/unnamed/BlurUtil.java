package unnamed;

import android.graphics.Bitmap;

/**
 * Box blur over the picture's pixels: one pass along the rows, one along the columns.
 */
public class BlurUtil {

    public static Bitmap blur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        // Without reuse, a mutable ARGB_8888 copy is blurred and the input is left untouched. With
        // reuse, the input must already be mutable for setPixels.
        Bitmap bitmap = canReuseInBitmap ? sentBitmap : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] turned = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        blurRows(pixels, turned, w, h, radius);
        // Width and height swap because the first call wrote the picture turned.
        blurRows(turned, pixels, h, w, radius);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    // Averages each row over 2 * radius + 1 pixels (edges repeated) and writes it turned, rows
    // becoming columns, so the second call blurs the columns and turns the picture back.
    private static void blurRows(int[] in, int[] out, int w, int h, int radius) {
        int div = 2 * radius + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int[] sum = new int[4];
            // For x = 0 the window holds pixel 0 repeated radius + 1 times, plus pixels 1 to
            // radius.
            for (int i = -radius; i <= radius; i++) {
                add(sum, in[row + Math.min(Math.max(i, 0), w - 1)], 1);
            }
            for (int x = 0; x < w; x++) {
                // Radius 2 averages 5 pixels per channel. Integer division truncates each average.
                out[x * h + y] = (sum[0] / div) << 24 | (sum[1] / div) << 16 | (sum[2] / div) << 8 | sum[3] / div;
                // Slides the window one pixel: x + radius + 1 enters and x - radius leaves, both
                // clamped to the row's ends.
                add(sum, in[row + Math.min(x + radius + 1, w - 1)], 1);
                add(sum, in[row + Math.max(x - radius, 0)], -1);
            }
        }
    }

    private static void add(int[] sum, int pixel, int sign) {
        sum[0] += sign * (pixel >>> 24);
        sum[1] += sign * (pixel >> 16 & 0xff);
        sum[2] += sign * (pixel >> 8 & 0xff);
        sum[3] += sign * (pixel & 0xff);
    }
}
