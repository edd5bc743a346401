/*
 * Full-screen splash that prepares shared data and then moves on to WelComeActivity. launchApp
 * picks the path. With a network, it requests the splash app list, plus the exit list when no
 * splash list is held yet, through AppListLoader, and it loads an interstitial ad whose callbacks
 * decide when to move on. Without a network, it reads cached settings from the "splash_json"
 * preference and moves on after two seconds. Results land in static AppUtils fields that
 * FinishActivity and FreeCropActivity also read, and a NetworkReceiver listens for connectivity
 * broadcasts while the screen is resumed.
 */
package editor.space.official.skydrivingphotoeditor.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.u.securekeys.SecureEnvironment;

import editor.space.official.skydrivingphotoeditor.R;
import editor.space.official.skydrivingphotoeditor.util.NetworkReceiver;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppItem;
import unnamed.AppListLoader;
import unnamed.AppUtils;
import unnamed.AdListener;
import unnamed.AdRequest;
import unnamed.InterstitialAd;

public class LauncherActivity extends AppCompatActivity implements AppListLoader.Callback {

    private NetworkReceiver networkReceiver;
    private AppListLoader dataLoader;
    /**
     * Holds the most recently scheduled move-on task so onDestroy can cancel it; each delayed path
     * overwrites it.
     */
    Runnable startRunnable;
    private Handler handler;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_launcher);

        dataLoader = new AppListLoader();
        handler = new Handler();

    }


    public void launchApp() {
        if (AppUtils.isNetworkAvailable(this)) {
            // On this path, the ad callbacks start WelComeActivity, not this method.
            interstitialAd = createInterstitialAd();
            requestInterstitialAd();
            requestAppData(false);
            // The exit list is requested only if AppUtils.splashApps is empty when this check
            // runs.
            if (AppUtils.splashApps.size() <= 0) {
                requestAppData(true);
            }

        } else {

            // Offline, WelComeActivity starts after 2000 ms. The cached settings are parsed
            // synchronously right after scheduling, so they are in place before that task runs.
            startRunnable = new Runnable() {
                @Override
                public void run() {
                    Intent startIntent = new Intent(LauncherActivity.this, WelComeActivity.class);
                    startActivity(startIntent);
                    finish();
                    handler.removeCallbacks(this);
                }
            };
            handler.postDelayed(startRunnable, 2000);

            parseSplashJson();

        }
    }

    /**
     * isExitApp selects the exit list (true) or the splash list (false); this activity receives
     * the result in onAppListLoaded.
     */
    private void requestAppData(boolean isExitApp) {
        if (isExitApp) {
            dataLoader.loadAppList(this, isExitApp);
        } else {
            dataLoader.loadAppList(this, isExitApp);


        }
    }

    /**
     * Reads the "splash_json" preference. It fills the AppUtils privacy URL, account, approval
     * flag and splash app list, and copies each ad id into preferences. Any missing key throws
     * JSONException, which skips every later step and is only logged.
     */
    private void parseSplashJson() {
        String cachedJson = AppUtils.getPreference(this, "splash_json");
        if (!(TextUtils.isEmpty(cachedJson))) {
            try {
                JSONObject rootJson = new JSONObject(cachedJson);

                JSONObject appJson = rootJson.getJSONObject("app_data");

                if (appJson != null) {

                    AppUtils.privacyUrl = appJson.getString(SecureEnvironment.getString("privacy"));
                    AppUtils.accountUrl = appJson.getString(SecureEnvironment.getString("account"));
                    // Approval is set only when the value is exactly "1"; any other string clears
                    // it.
                    if (appJson.getString(SecureEnvironment.getString("approve")) != null && !appJson.getString(SecureEnvironment.getString("approve")).equals("") && (appJson.getString(SecureEnvironment.getString("approve")).equals("1")))
                    {
                        AppUtils.approved = true;
                    } else {
                        AppUtils.approved = false;
                    }
                    // Each ad id is copied under its own preference key. FreeCropActivity reads
                    // the admob_inter entry when it creates its ad.
                    AppUtils.putPreference(this, SecureEnvironment.getString("fb_banner"), appJson.getString(SecureEnvironment.getString("fb_banner")));
                    AppUtils.putPreference(this, SecureEnvironment.getString("fb_inter"), appJson.getString(SecureEnvironment.getString("fb_inter")));
                    AppUtils.putPreference(this, SecureEnvironment.getString("fb_native"), appJson.getString(SecureEnvironment.getString("fb_native")));
                    AppUtils.putPreference(this, SecureEnvironment.getString("admob_inter"), appJson.getString(SecureEnvironment.getString("admob_inter")));
                    AppUtils.putPreference(this, SecureEnvironment.getString("admob_native"), appJson.getString(SecureEnvironment.getString("admob_native")));
                    AppUtils.putPreference(this, SecureEnvironment.getString("admob_banner"), appJson.getString(SecureEnvironment.getString("admob_banner")));
                    AppUtils.putPreference(this, SecureEnvironment.getString("admob_video"), appJson.getString(SecureEnvironment.getString("admob_video")));
                }

                // An empty app_list leaves AppUtils.splashApps as it was.
                JSONArray jsonArray = rootJson.getJSONArray("app_list");
                if (jsonArray.length() != 0) {
                    AppUtils.splashApps = dataLoader.parseAppList(jsonArray);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAppListLoaded(ArrayList<AppItem> apps, boolean isExit) {
        // Null results become empty lists, so the splashApps.size() check in launchApp never sees
        // null from this path. Nothing is displayed here.
        if (isExit) {
            if (apps != null) {
                AppUtils.exitApps = apps;
            } else {
                AppUtils.exitApps = new ArrayList<>();
            }
        } else {
            if (apps != null) {
                AppUtils.splashApps = apps;
            } else {
                AppUtils.splashApps = new ArrayList<>();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is created on each resume and unregistered in onPause, keeping the two
        // calls paired.
        networkReceiver = new NetworkReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending move-on so a scheduled start cannot run after this screen is
        // destroyed. Only the task last stored in startRunnable is cancelled.
        handler.removeCallbacks(startRunnable);
    }

    private InterstitialAd createInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        // Uses the admob_inter preference that parseSplashJson writes.
        interstitialAd.setAdUnitId(AppUtils.getPreference(this, SecureEnvironment.getString("admob_inter")));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Shows the ad straight from this callback, still gated by the approval flag;
                // without approval it moves on as onAdClosed does.
                showInterstitialAd();
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {
                // When an ad was shown, closing it is how the screen moves on.
                Intent startIntent = new Intent(LauncherActivity.this, WelComeActivity.class);
                startActivity(startIntent);
                finish();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                startRunnable = new Runnable() {
                    @Override
                    public void run() {
                        Intent startIntent = new Intent(LauncherActivity.this, WelComeActivity.class);
                        startActivity(startIntent);
                        finish();
                        handler.removeCallbacks(this);
                    }
                };
                handler.postDelayed(startRunnable, 2000);

            }
        });
        return interstitialAd;
    }

    private void requestInterstitialAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Unlike the version in FreeCropActivity, this one moves straight on to WelComeActivity when
     * approval is missing. With approval but no loaded ad, nothing happens here.
     */
    private void showInterstitialAd() {
        if (AppUtils.approved) {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        } else {
            startActivity(new Intent(this, WelComeActivity.class));
            finish();
        }
    }
}
