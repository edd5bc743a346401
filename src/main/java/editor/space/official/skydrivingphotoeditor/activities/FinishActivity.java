/*
 * Shows an exit screen with a three-column grid of app entries and two choices: one finishes with
 * RESULT_OK, the other just finishes. When AppUtils reports a network, the grid first shows any
 * list already held in the shared AppUtils.exitApps, then requests a fresh one through
 * AppListLoader; onAppListLoaded stores the result and shows it again. Offline, the list comes
 * from the cached "exit_json" preference instead. A NetworkReceiver is registered for connectivity
 * broadcasts only while the screen is resumed. The same callback also accepts the splash list,
 * storing it in AppUtils.splashApps without showing it.
 */
package editor.space.official.skydrivingphotoeditor.activities;

import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import editor.space.official.skydrivingphotoeditor.R;
import editor.space.official.skydrivingphotoeditor.util.NetworkReceiver;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppContext;
import unnamed.AppItem;
import unnamed.AppListAdapter;
import unnamed.AppListLoader;
import unnamed.AppUtils;

public class FinishActivity extends AppCompatActivity implements AppListLoader.Callback {

    private AppListAdapter appAdapter;
    private RecyclerView appListView;
    private AppContext appContext;
    private NetworkReceiver networkReceiver;
    private AppListLoader dataLoader;
    private TextView exitText;
    private TextView noText;
    private TextView firstText;
    private TextView secondText;
    private GridLayoutManager gridLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish);
        // One loader per activity instance; both loadApps and loadCachedApps use it, so it must
        // exist before initViews runs.
        dataLoader = new AppListLoader();
        appContext = AppContext.getInstance(this);
        initViews();


    }

    private void initViews() {

        // The font is loaded once from assets and applied to all four labels.
        Typeface tf = Typeface.createFromAsset(getAssets(), "f_font1.otf");

        firstText = findViewById(R.id.txt1);
        firstText.setTypeface(tf);

        secondText = findViewById(R.id.txt2);
        secondText.setTypeface(tf);

        exitText = findViewById(R.id.txt_exit);
        exitText.setTypeface(tf);
        exitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // RESULT_OK tells the activity that started this one for a result that the user
                // chose to exit. The other button finishes without setting a result, so that
                // caller gets the default RESULT_CANCELED.
                FinishActivity.this.setResult(RESULT_OK);
                FinishActivity.this.finish();
            }
        });

        noText = findViewById(R.id.txt_no);
        noText.setTypeface(tf);
        noText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FinishActivity.this.finish();
            }
        });


        appListView = (RecyclerView) findViewById(R.id.rvFinishApplist);
        // The layout manager is set before loadApps can attach an adapter, so any list shown is
        // laid out in three columns.
        initRecyclerView();
        loadApps();

    }

    private void initRecyclerView() {
        appListView.setHasFixedSize(true);
        gridLayoutManager = new GridLayoutManager(this, 3);
        appListView.setLayoutManager(gridLayoutManager);
    }

    /**
     * A new adapter is built on every call, so a later list replaces the earlier one entirely.
     */
    private void showApps(ArrayList<AppItem> list) {
        appListView.setVisibility(View.VISIBLE);
        appAdapter = new AppListAdapter(this, list);
        appListView.setAdapter(appAdapter);
    }

    public void loadApps() {
        if (AppUtils.isNetworkAvailable(this)) {
            // A list held from an earlier load is shown at once. The request below replaces it
            // when its callback arrives with isExit true.
            if (AppUtils.exitApps.size() > 0) {
                showApps(AppUtils.exitApps);
            }
            loadAppList(true);
        } else {
            loadCachedApps();
        }
    }

    private void loadAppList(boolean isExit) {
        dataLoader.loadAppList(this, isExit);
    }

    private void loadCachedApps() {
        // A missing or empty string, an empty "app_list" array or malformed JSON each leave the
        // grid without an adapter; a parse error is only logged.
        String cachedJson = AppUtils.getPreference(this, "exit_json");
        if (!TextUtils.isEmpty(cachedJson)) {
            try {
                JSONObject rootJson = new JSONObject(cachedJson);
                JSONArray jsonArray = rootJson.getJSONArray("app_list");
                if (jsonArray.length() != 0) {
                    showApps(dataLoader.parseAppList(jsonArray));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is created on each resume, and onPause unregisters it, so registration
        // and unregistration stay paired.
        networkReceiver = new NetworkReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkReceiver);
    }

    @Override
    public void onAppListLoaded(ArrayList<AppItem> apps, boolean isExit) {
        // Null results become empty lists, so later size() checks on the shared lists, such as the
        // one in loadApps, never see null from this path.
        if (isExit) {
            if (apps != null) {
                AppUtils.exitApps = apps;
            } else {
                AppUtils.exitApps = new ArrayList<>();
            }
            showApps(AppUtils.exitApps);
        } else {
            if (apps != null) {
                AppUtils.splashApps = apps;
            } else {
                AppUtils.splashApps = new ArrayList<>();
            }
        }
    }
}
