// Stand-in for the push SDK (push services are not rebuilt here).
package unnamed;

import android.content.Context;

public class PushSdk {

    public enum DisplayOption {
        Notification
    }

    public static Builder startInit(Context context) {
        return new Builder(context);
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

        public void init() {
        }
    }
}
