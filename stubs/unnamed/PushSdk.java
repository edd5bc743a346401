// Stand-in for the push SDK (push services are not rebuilt here): init() registers the device, which
// gets an id kept in the app's preferences.
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushSdk {

    private static final String PREFERENCES = "push_sdk";
    private static final String DEVICE_ID = "device_id";

    public enum DisplayOption {
        Notification
    }

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    /**
     * The id init() gave this device, or null before it ran.
     */
    public static String getDeviceId(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(DEVICE_ID, null);
    }

    public static class Builder {

        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        public Builder autoPromptLocation(boolean enable) {
            return this;
        }

        public Builder setDisplayOption(DisplayOption displayOption) {
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            return this;
        }

        public Builder filterOtherGCMReceivers(boolean set) {
            return this;
        }

        /**
         * Registers the device once: a new id on the first start, the same one afterwards.
         */
        public void init() {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            if (!preferences.contains(DEVICE_ID)) {
                preferences.edit().putString(DEVICE_ID, UUID.randomUUID().toString()).apply();
            }
        }
    }
}
