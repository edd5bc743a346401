package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.u.securekeys.SecureEnvironment;

import editor.space.official.skydrivingphotoeditor.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the splash or exit reply from the app_list_url setting, caches it for the offline paths,
 * applies its config and hands its app list to the calling activity.
 */
public class AppListLoader {

    /**
     * Each key is resolved through SecureEnvironment. The value app_data holds under the resolved
     * name is stored in preferences under that same name.
     */
    private static final String[] AD_KEYS = {"fb_banner", "fb_inter", "fb_native", "admob_inter",
            "admob_native", "admob_banner", "admob_video"};

    public interface Callback {
        void onAppListLoaded(ArrayList<AppItem> apps, boolean isExit);
    }

    /**
     * The context is the Callback. The request runs on a background thread; the reply is handled
     * on the main thread, and a failed request or unreadable reply hands back null.
     */
    public void loadAppList(final Context context, final boolean isExit) {
        // The base URL must end with a path separator, because the file name is appended directly.
        final String url = context.getString(R.string.app_list_url) + (isExit ? "exit.json" : "splash.json");
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String reply = fetch(url);
                // The cast throws ClassCastException unless the context implements Callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((Callback) context).onAppListLoaded(readReply(context, reply, isExit), isExit);
                    }
                });
            }
        }).start();
    }

    private static String fetch(String url) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            // An HTTP error status makes getInputStream throw IOException, which yields null.
            InputStream ins = con.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = ins.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            ins.close();
            // The body is decoded only once fully read, so multi-byte characters split across
            // buffer reads stay intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Caches the reply under splash_json or exit_json and reads its app_data as
     * LauncherActivity.parseSplashJson does, so online and offline give the same config.
     */
    private ArrayList<AppItem> readReply(Context context, String reply, boolean isExit) {
        if (reply == null) {
            return null;
        }
        try {
            JSONObject rootJson = new JSONObject(reply);
            // The reply is cached only after it parses as a JSON object, so a garbled reply never
            // overwrites the last good copy.
            AppUtils.putPreference(context, isExit ? "exit_json" : "splash_json", reply);
            JSONObject appJson = rootJson.getJSONObject("app_data");
            AppUtils.privacyUrl = appJson.getString(SecureEnvironment.getString("privacy"));
            AppUtils.accountUrl = appJson.getString(SecureEnvironment.getString("account"));
            // Any value other than "1" turns approval off.
            AppUtils.approved = appJson.getString(SecureEnvironment.getString("approve")).equals("1");
            // If a key is missing, the values before it are already stored and the rest are
            // skipped. The method then returns null.
            for (String key : AD_KEYS) {
                AppUtils.putPreference(context, SecureEnvironment.getString(key), appJson.getString(SecureEnvironment.getString(key)));
            }
            return parseAppList(rootJson.getJSONArray("app_list"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Throws JSONException when an entry lacks one of its three fields; the callers catch it.
     */
    public ArrayList<AppItem> parseAppList(JSONArray jsonArray) throws JSONException {
        ArrayList<AppItem> apps = new ArrayList<>();
        // An empty app_list gives an empty list, not null.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject app = jsonArray.getJSONObject(i);
            apps.add(new AppItem(app.getString(SecureEnvironment.getString("appname")),
                    app.getString(SecureEnvironment.getString("icon")),
                    app.getString(SecureEnvironment.getString("applink"))));
        }
        return apps;
    }
}
