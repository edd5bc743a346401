package editor.space.official.skydrivingphotoeditor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * One horizontally scrolling row of its adapter's views; a tap reports the item's position.
 */
public class HorizontalListView extends Gallery {

    /**
     * The two-argument constructor is the one used when the view is inflated from XML.
     */
    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
