/*
 * Holds config values in static fields shared by all screens. It also wraps the default
 * SharedPreferences for string values and provides a connectivity check.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import java.util.ArrayList;

/**
 * App-wide state from the remote config (privacy URL, account, the "approve" flag that gates every
 * ad, the app lists) and the preferences it is cached in.
 */
public class AppUtils {

    public static String privacyUrl;
    public static String accountUrl;
    /**
     * Stays false until code sets it from the config.
     */
    public static boolean approved = false;
    public static ArrayList<AppItem> splashApps = new ArrayList<>();
    public static ArrayList<AppItem> exitApps = new ArrayList<>();

    public static String getPreference(Context context, String key) {
        // A missing key reads as an empty string; use hasPreference to tell it apart from a stored
        // empty value.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static void putPreference(Context context, String key, String value) {
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static boolean hasPreference(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).contains(key);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }
}
