package unnamed;

/**
 * One app of the splash or exit list: its name, icon URL and store link.
 */
public class AppItem {

    public String appName;
    public String icon;
    public String appLink;

    /**
     * Values are stored as the reply gives them, unchecked.
     */
    public AppItem(String appName, String icon, String appLink) {
        this.appName = appName;
        this.icon = icon;
        this.appLink = appLink;
    }
}
