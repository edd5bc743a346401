// Stand-in for the ad SDK's banner view (ads are not rebuilt here): no ad ever fills, so it stays
// empty and loadAd reports onAdFailedToLoad on the main thread.
package unnamed;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.reportNoFill(adListener);
    }
}
