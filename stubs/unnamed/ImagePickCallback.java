// Stand-in for the image picker library's callback.
package unnamed;

import java.io.File;
import java.util.List;

public interface ImagePickCallback {

    void onImagesPicked(List<File> files, ImagePicker.ImageSource source, int type);

    void onImageError(Exception e, ImagePicker.ImageSource source, int type);

    void onImageCanceled(ImagePicker.ImageSource source, int type);
}
