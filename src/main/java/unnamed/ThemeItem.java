package unnamed;

/**
 * An overlay choice: the image shown in the row and the drawable laid over the picture.
 */
public class ThemeItem {

    private int imageId;
    private int drawableId;

    /**
     * Both values are resource ids. They are fixed at construction because there are no setters.
     */
    public ThemeItem(int imageId, int drawableId) {
        this.imageId = imageId;
        this.drawableId = drawableId;
    }

    public int getImageId() {
        return imageId;
    }

    public int getDrawableId() {
        return drawableId;
    }
}
