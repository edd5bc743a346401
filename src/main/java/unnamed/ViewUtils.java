/*
 * Holds static crop settings and finds a view's offset within its root view.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.View;

public class ViewUtils {

    public static String appName = "SkyDriving Photo Editor";
    public static Bitmap cropBitmap;
    public static String cropImageFileName = "CropImage1.jpg";
    public static int cropVersion = 1;

    public static int getAbsoluteTop(View view) {
        if (view.getParent() == view.getRootView()) {
            return view.getTop();
        }
        // Sums tops up the parent chain: a view at top 10 in a parent at top 50 directly under the
        // root gives 60.
        return view.getTop() + getAbsoluteTop((View) view.getParent());
    }

    public static int getAbsoluteLeft(View view) {
        if (view.getParent() == view.getRootView()) {
            return view.getLeft();
        }
        return view.getLeft() + getAbsoluteLeft((View) view.getParent());
    }
}
