// Stand-in for the push SDK's received notification (push services are not rebuilt here).
package unnamed;

import org.json.JSONObject;

public class ReceivedNotification {

    public Payload payload = new Payload();

    public static class Payload {
        public JSONObject additionalData;
    }
}
