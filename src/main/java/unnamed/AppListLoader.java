package unnamed;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;

public class AppListLoader {

    public interface Callback {
        void onAppListLoaded(ArrayList<AppItem> apps, boolean isExit);
    }

    public void loadAppList(Context context, boolean isExit) {
    }

    public ArrayList<AppItem> parseAppList(JSONArray jsonArray) {
        return new ArrayList<>();
    }
}
