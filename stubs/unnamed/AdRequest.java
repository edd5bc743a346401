// Stand-in for the ad SDK's request (ads are not rebuilt here): carries nothing.
package unnamed;

public class AdRequest {

    /** The SDK's "no ad to show" error code, the only answer the stand-in ads give. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }

    /** What every stand-in ad does with a request: no ad fills, the failure comes on the main thread. */
    static void reportNoFill(final AdListener listener) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
