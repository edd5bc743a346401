// Stand-in for the ad SDK's banner size (ads are not rebuilt here).
package unnamed;

public class AdSize {

    public static final AdSize BANNER = new AdSize();
}
