// Stand-in for the image picker library (no registry here serves it).
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.File;

public class ImagePicker {

    public enum ImageSource {
        GALLERY, CAMERA
    }

    public static boolean isCameraEnabled(Context context) {
        return false;
    }

    public static void openCamera(Activity activity, int type) {
    }

    public static void openGallery(Activity activity, int type) {
    }

    public static void openChooser(Activity activity, int type) {
    }

    public static void handleResult(int requestCode, int resultCode, Intent data, Activity activity, ImagePickCallback callback) {
    }

    public static File getCameraFile(Context context) {
        return null;
    }

    public static void clearTempFiles(Context context) {
    }
}
