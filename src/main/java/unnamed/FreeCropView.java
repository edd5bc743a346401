package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class FreeCropView extends View {

    public static List<Point> points = new ArrayList<>();

    public FreeCropView(Context context, Bitmap bitmap) {
        super(context);
        points = new ArrayList<>();
    }

    public static boolean isInside() {
        return true;
    }
}
