// Stand-in for the image picker library (no registry here serves it): opens the camera, the
// gallery or a chooser of both, and hands the picture back as a temp file of its own.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

public class ImagePicker {

    public enum ImageSource {
        GALLERY, CAMERA
    }

    private static final int REQUEST_CAMERA = 7457;
    private static final int REQUEST_GALLERY = 7458;
    private static final int REQUEST_CHOOSER = 7459;

    public static boolean isCameraEnabled(Context context) {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).resolveActivity(context.getPackageManager()) != null;
    }

    public static void openCamera(Activity activity, int type) throws IOException {
        start(activity, cameraIntent(activity), REQUEST_CAMERA, type);
    }

    public static void openGallery(Activity activity, int type) {
        start(activity, galleryIntent(), REQUEST_GALLERY, type);
    }

    public static void openChooser(Activity activity, int type) throws IOException {
        Intent chooser = Intent.createChooser(galleryIntent(), "Pick a photo");
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent(activity)});
        start(activity, chooser, REQUEST_CHOOSER, type);
    }

    public static void handleResult(int requestCode, int resultCode, Intent data, Activity activity, ImagePickCallback callback) {
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY && requestCode != REQUEST_CHOOSER) {
            return;
        }
        int type = prefs(activity).getInt("type", 0);
        // A camera app answers the chooser without a content Uri.
        ImageSource source = requestCode == REQUEST_GALLERY || (requestCode == REQUEST_CHOOSER
                && data != null && data.getData() != null) ? ImageSource.GALLERY : ImageSource.CAMERA;
        if (resultCode != Activity.RESULT_OK) {
            callback.onImageCanceled(source, type);
            return;
        }
        try {
            File file = source == ImageSource.CAMERA ? getCameraFile(activity) : copyToTempFile(activity, data.getData());
            if (file == null) {
                throw new IOException("No capture file");
            }
            callback.onImagesPicked(Collections.singletonList(file), source, type);
        } catch (Exception e) {
            callback.onImageError(e, source, type);
        }
    }

    public static File getCameraFile(Context context) {
        String path = prefs(context).getString("camera_file", null);
        return path == null ? null : new File(path);
    }

    public static void clearTempFiles(Context context) {
        File[] files = tempDir(context).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private static void start(Activity activity, Intent intent, int requestCode, int type) {
        prefs(activity).edit().putInt("type", type).apply();
        activity.startActivityForResult(intent, requestCode);
    }

    private static Intent galleryIntent() {
        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
    }

    private static Intent cameraIntent(Activity activity) throws IOException {
        File file = File.createTempFile("camera_", ".jpg", tempDir(activity));
        prefs(activity).edit().putString("camera_file", file.getPath()).apply();
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri);
    }

    private static File copyToTempFile(Context context, Uri uri) throws IOException {
        File file = File.createTempFile("picked_", ".jpg", tempDir(context));
        InputStream in = context.getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
            out.close();
        }
        return file;
    }

    private static File tempDir(Context context) {
        File dir = new File(context.getCacheDir(), "image_picker");
        dir.mkdirs();
        return dir;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("image_picker", Context.MODE_PRIVATE);
    }
}
