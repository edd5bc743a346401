/*
 * Lazily creates one shared instance and, on every getInstance call, overwrites the static context
 * and the app name read from its string resource.
 */
package unnamed;

import android.content.Context;

import editor.space.official.skydrivingphotoeditor.R;

public class AppContext {

    private static Context appContext;
    private static AppContext instance;
    public static String appName;

    public static AppContext getInstance(Context context) {
        appContext = context;
        appName = context.getString(R.string.app_name);
        if (instance == null) {
            instance = new AppContext();
        }
        return instance;
    }


}
