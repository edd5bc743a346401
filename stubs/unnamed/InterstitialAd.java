// Stand-in for the ad SDK's interstitial (ads are not rebuilt here): no ad ever fills, so loadAd
// reports onAdFailedToLoad on the main thread, isLoaded() is false and show() does nothing.
package unnamed;

import android.content.Context;

public class InterstitialAd {

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.reportNoFill(adListener);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
