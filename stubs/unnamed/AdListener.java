// Stand-in for the ad SDK's listener (ads are not rebuilt here): callbacks with empty defaults.
package unnamed;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
