/*
 * Serves as the app's start screen. It wires seven clickable views to one click handler, which
 * rates the app, shares it, opens the vault, the privacy page or a more-apps link, shows an
 * interstitial, or starts picking a photo. Ad and app-list setup runs in loadAds, taking settings
 * from the network when online or from JSON saved in preferences when offline; filled lists come
 * back through onAppListLoaded into static AppUtils fields. Permission results are routed by
 * request code, a picked image goes to FreeCropActivity under code 1032, and the back key opens
 * FinishActivity under code 1, whose OK result closes this screen.
 */
package editor.space.official.skydrivingphotoeditor.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.u.securekeys.SecureEnvironment;

import editor.space.official.skydrivingphotoeditor.R;
import editor.space.official.skydrivingphotoeditor.onesignal.RegistrationIntentService;
import editor.space.official.skydrivingphotoeditor.util.NetworkReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdListener;
import unnamed.AdRequest;
import unnamed.AppContext;
import unnamed.AppItem;
import unnamed.AppListLoader;
import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.ImagePickCallback;
import unnamed.ImagePicker;
import unnamed.InterstitialAd;
import unnamed.ViewUtils;

public class WelComeActivity extends BaseActivity implements View.OnClickListener, AppListLoader.Callback {

    private ImageView rateButton, adButton, startButton, vaultButton, shareButton;
    private TextView privacyText, moreAppText;

    private AppListLoader appListLoader;
    private AppContext appContext;

    /**
     * Stays null until loadAds runs while the network is available, so showInterstitial checks for
     * null before using it.
     */
    private InterstitialAd interstitialAd;
    /**
     * A new receiver is made on each resume and unregistered on each pause, so the instance held
     * here is always the one currently registered.
     */
    private NetworkReceiver networkReceiver;
    /**
     * Holds the last shared image URI: a content URI on Android M and later, otherwise a file URI.
     */
    private Uri shareUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_well_come);

        appListLoader = new AppListLoader();
        appContext = AppContext.getInstance(this);

        // The registration service is started on every launch until a preference named isToken
        // exists.
        if (!AppUtils.hasPreference(this, "isToken")) {
            startService(new Intent(this, RegistrationIntentService.class));
        }

        // On Android M and later, storage permissions are asked for at startup; denial of either
        // one is handled under request code 111 and closes the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestStoragePermissions();
        }

        setupViews();
    }

    private void setupViews() {
        rateButton = (ImageView) findViewById(R.id.iv_rate);
        rateButton.setOnClickListener(this);
        adButton = (ImageView) findViewById(R.id.iv_ad);
        adButton.setOnClickListener(this);
        startButton = (ImageView) findViewById(R.id.iv_start);
        startButton.setOnClickListener(this);
        vaultButton = (ImageView) findViewById(R.id.iv_vault);
        vaultButton.setOnClickListener(this);
        shareButton = (ImageView) findViewById(R.id.iv_share);
        shareButton.setOnClickListener(this);
        privacyText = (TextView) findViewById(R.id.txt_privacypolicy);
        privacyText.setOnClickListener(this);
        moreAppText = (TextView) findViewById(R.id.txt_moreapp);
        moreAppText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_rate:
                // Builds the store page URL from this app's own package name, the same link that
                // shareApp puts in the shared text.
                Uri rateUri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, rateUri);
                try {
                    startActivity(rateIntent);
                } catch (ActivityNotFoundException error) {
                    Toast.makeText(WelComeActivity.this,
                            "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_share:
                // Before Android M, permissions are granted at install time, so sharing starts at
                // once.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    shareApp();
                } else {
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        shareApp();
                    } else {
                        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // Request code 3 has no case of its own in onRequestPermissionsResult
                            // and goes to the superclass handler.
                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                        }
                    }
                }
                break;
            case R.id.iv_vault:
                // The vault screen is started first, then an interstitial is shown if one is
                // loaded and ads are approved.
                startActivity(new Intent(WelComeActivity.this, MyVaultActivity.class));
                showInterstitial();
                break;
            case R.id.iv_ad:
                showInterstitial();
                break;
            case R.id.iv_start:
                try {
                    // The crop version is read again under request code 102 after a grant, so
                    // setting it to 1 here makes that path open the camera or gallery rather than
                    // the chooser.
                    ViewUtils.cropVersion = 1;
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                        // Code 102 ties this request to the branch in onRequestPermissionsResult
                        // that opens the camera or gallery once the user grants write access.
                        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.permission_write_storage_rationale),
                                102);
                    } else if (ImagePicker.isCameraEnabled(this))
                        ImagePicker.openCamera(this, 0);
                    else
                        ImagePicker.openGallery(this, 0);
                } catch (Exception e) {
                    // Any failure while opening the picker is only logged with this tag, and the
                    // screen stays as it is.
                    Log.i("Photos to Collage", String.valueOf(e.getMessage()));
                }
                break;
            case R.id.txt_privacypolicy:
                startActivity(new Intent(WelComeActivity.this, PrivacyPolicyActivity.class));
                break;
            case R.id.txt_moreapp:
                // The more-apps link needs both a connection and an account URL; that URL stays
                // null until parseSplashJson or other code sets it.
                if (AppUtils.isNetworkAvailable(this) && AppUtils.accountUrl != null) {
                    openMoreApps();
                } else {
                    Toast.makeText(this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void openMoreApps() {
        // Opens the account URL with a view intent, and a toast replaces the crash when no app can
        // handle it.
        Uri uri = Uri.parse(AppUtils.accountUrl);
        Intent appintent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(appintent);
        } catch (ActivityNotFoundException error) {
            Toast.makeText(WelComeActivity.this, "You don't have Google Play installed",
                    Toast.LENGTH_LONG).show();
        }
    }

    private void shareApp() {
        // Shares the launcher icon as an image, together with the store link as text.
        Bitmap icon = BitmapFactory.decodeResource(WelComeActivity.this.getResources(),
                R.mipmap.ic_launcher);

        // Each share overwrites the same image.png in the external cache directory.
        File file = new File(WelComeActivity.this.getExternalCacheDir() + "/image.png");
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            icon.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
        } catch (Exception e) {
            // A failure to write the icon is rethrown unchecked, so the share intent is never
            // built in that case.
            throw new RuntimeException(e);
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On Android M and later, the file is exposed through a FileProvider URI; the
            // authority string must match a provider declared for this package, or getUriForFile
            // throws.
            shareUri = FileProvider.getUriForFile(WelComeActivity.this, "editor.space.official.skydrivingphotoeditor.provider", file);
        } else {
            shareUri = Uri.fromFile(file);
        }

        share.putExtra(Intent.EXTRA_STREAM, shareUri);
        startActivity(Intent.createChooser(share, "Share Image using"));
    }

    /**
     * Online, the interstitial and the network app list are loaded, and the exit list is loaded as
     * well if splashApps is still empty at that point. Offline, settings come from the JSON saved
     * in preferences.
     */
    public void loadAds() {
        // Nothing is created offline, so interstitialAd stays null and showInterstitial shows
        // nothing.
        if (AppUtils.isNetworkAvailable(this)) {
            interstitialAd = createInterstitialAd();
            loadInterstitial();
            // load more app
            loadAppList(false);
            if (AppUtils.splashApps.size() <= 0) {
                loadAppList(true);
            }
        } else {
            parseSplashJson();
        }
    }

    /**
     * Both branches pass the same flag to the loader, and the result arrives in onAppListLoaded
     * with that flag.
     */
    private void loadAppList(boolean isExit) {
        if (isExit) {
            appListLoader.loadAppList(WelComeActivity.this, isExit);
        } else {
            appListLoader.loadAppList(WelComeActivity.this, isExit);
        }
    }

    /**
     * Reads the JSON saved under splash_json; when it is empty or missing, nothing is changed.
     */
    private void parseSplashJson() {
        String jsonStr = AppUtils.getPreference(this, "splash_json");
        boolean noJson = TextUtils.isEmpty(jsonStr);
        try {
            if (!noJson) {
                JSONObject object = new JSONObject(jsonStr);
                JSONObject jsonObject = object.getJSONObject("app_data");
                if (jsonObject != null) {
                    // Every getString here throws JSONException when its key is missing, which
                    // skips the remaining keys and the app_list parsing, since the catch covers
                    // the whole block.
                    AppUtils.privacyUrl = jsonObject.getString(SecureEnvironment.getString("privacy"));
                    AppUtils.accountUrl = jsonObject.getString(SecureEnvironment.getString("account"));
                    // The approved flag is true only for the exact string "1"; for example, "0",
                    // "true" or an empty value all leave ads unapproved.
                    if (jsonObject.getString(SecureEnvironment.getString("approve")) != null && !jsonObject.getString(SecureEnvironment.getString("approve")).equals("")) {
                        if(jsonObject.getString(SecureEnvironment.getString("approve")).equals("1")){
                            AppUtils.approved = true;
                        } else {
                            AppUtils.approved = false;
                        }
                    } else {
                        AppUtils.approved = false;
                    }
                    // Each ad ID is stored under the same key it had in the JSON, which is how
                    // createInterstitialAd later finds the admob_inter unit ID.
                    AppUtils.putPreference(this, SecureEnvironment.getString("fb_banner"), jsonObject.getString(SecureEnvironment.getString("fb_banner")));
                    AppUtils.putPreference(this, SecureEnvironment.getString("fb_inter"), jsonObject.getString(SecureEnvironment.getString("fb_inter")));
                    AppUtils.putPreference(this, SecureEnvironment.getString("fb_native"), jsonObject.getString(SecureEnvironment.getString("fb_native")));
                    AppUtils.putPreference(this, SecureEnvironment.getString("admob_inter"), jsonObject.getString(SecureEnvironment.getString("admob_inter")));
                    AppUtils.putPreference(this, SecureEnvironment.getString("admob_native"), jsonObject.getString(SecureEnvironment.getString("admob_native")));
                    AppUtils.putPreference(this, SecureEnvironment.getString("admob_banner"), jsonObject.getString(SecureEnvironment.getString("admob_banner")));
                    AppUtils.putPreference(this, SecureEnvironment.getString("admob_video"), jsonObject.getString(SecureEnvironment.getString("admob_video")));
                }
                JSONArray jsonArray = object.getJSONArray("app_list");
                // An empty app_list leaves the current lists untouched, because parseAppList is
                // not called.
                if (jsonArray.length() != 0) {
                    appListLoader.parseAppList(jsonArray);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not call the superclass; it opens FinishActivity under request code 1, and
        // only an OK result from it finishes this screen in onActivityResult.
        startActivityForResult(new Intent(WelComeActivity.this, FinishActivity.class), 1);
        showInterstitial();
    }

    /**
     * Collects every storage permission not yet granted and asks for all of them in one dialog
     * under request code 111.
     */
    private void requestStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final List<String> requests = new ArrayList<>();
            final List<String> permissions = new ArrayList<>();

            if (!collectPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // The requests list only records labels and is not used by the request below.
                requests.add("Write Storage");
            }

            if (!collectPermission(permissions, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                requests.add("Read Storage");
            }

            // When both permissions are already granted, the list is empty and no dialog appears.
            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), 111);
            }

        }
    }

    /**
     * Adds the permission to the list when it is not granted. It returns false only when it is
     * missing and no rationale should be shown, and true in every other case.
     */
    private boolean collectPermission(List<String> permissions, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(permission);
                if (!shouldShowRequestPermissionRationale(permission)) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    @TargetApi(value = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 111:
                // Both permissions start as granted, so a permission left out of this request
                // counts as granted. For example, if only READ was asked for and denied, READ maps
                // to denied, WRITE stays granted, and the screen still closes.
                final Map<String, Integer> map = new HashMap<>(2);
                map.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                map.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                for (int i = 0; i < permissions.length; i++) {
                    map.put(permissions[i], grantResults[i]);
                }

                if ((map.get(Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED
                        || map.get(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED)) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Toast.makeText(getApplicationContext(), "My App cannot run without Storage Permissions."
                                + "\nRelaunch My App or allow permissions in Applications Settings",
                                Toast.LENGTH_LONG).show();
                        // Closing the screen is the only response to a denial; there is no retry
                        // from here.
                        finish();
                    }
                }
                break;
            case 102:
                try {
                    // Only the first result is checked, since request 102 asks for the single
                    // write permission.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (ViewUtils.cropVersion == 1) {
                            if (ImagePicker.isCameraEnabled(this))
                                ImagePicker.openCamera(this, 0);
                            else
                                ImagePicker.openGallery(this, 0);
                        } else if (ViewUtils.cropVersion == 2) {
                            ImagePicker.openChooser(this, 0);
                        }
                    }
                } catch (Exception e) {
                    // On an exception, the same picker path is tried once more, and a second
                    // failure is only printed.
                    try {
                        if (ViewUtils.cropVersion == 1) {
                            if (ImagePicker.isCameraEnabled(this))
                                ImagePicker.openCamera(this, 0);
                            else
                                ImagePicker.openGallery(this, 0);
                        } else if (ViewUtils.cropVersion == 2) {
                            ImagePicker.openChooser(this, 0);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        networkReceiver = new NetworkReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 101 is not started in this class; an OK result under it finishes the
        // screen.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            finish();
        }
        // Crop results under code 1032 are kept away from the image picker; every other OK result
        // is offered to it.
        if (resultCode == Activity.RESULT_OK && requestCode != 1032) {
            ImagePicker.handleResult(requestCode, resultCode, data, this, new ImagePickCallback() {
                @Override
                public void onImageError(Exception e, ImagePicker.ImageSource source, int type) {
                    e.printStackTrace();
                }

                @Override
                public void onImagesPicked(List<File> files, ImagePicker.ImageSource source, int type) {
                    cropImage(files);
                }

                @Override
                public void onImageCanceled(ImagePicker.ImageSource source, int type) {
                    // When the camera was cancelled, its pending file is deleted so no empty
                    // capture is left behind.
                    if (source == ImagePicker.ImageSource.CAMERA) {
                        File cameraFile = ImagePicker.getCameraFile(WelComeActivity.this);
                        if (cameraFile != null) {
                            cameraFile.delete();
                        }
                    }
                }
            });
        }
        // An OK result from FinishActivity, started by onBackPressed, closes this screen.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    /**
     * Only the first picked file is cropped, and get(0) throws on an empty list.
     */
    private void cropImage(List<File> files_list) {
        Intent intentCrop = new Intent(WelComeActivity.this, FreeCropActivity.class);
        intentCrop.putExtra("uri_img", Uri.fromFile(files_list.get(0)).toString());
        // Code 1032 marks the crop result so onActivityResult skips picker handling for it.
        startActivityForResult(intentCrop, 1032);
        showInterstitial();
    }

    @Override
    protected void onDestroy() {
        // Temporary picker files are cleared before the activity is torn down.
        ImagePicker.clearTempFiles(this);
        super.onDestroy();
    }

    /**
     * The isExit flag decides which list is filled. Null is replaced by an empty list so later size
     * checks on these lists do not hit null.
     */
    @Override
    public void onAppListLoaded(ArrayList<AppItem> appList, boolean isExit) {
        if (isExit) {
            if (appList != null) {
                AppUtils.exitApps = appList;
            } else {
                AppUtils.exitApps = new ArrayList<AppItem>();
            }
        } else {
            if (appList != null) {
                AppUtils.splashApps = appList;
            } else {
                AppUtils.splashApps = new ArrayList<AppItem>();
            }
        }
    }

    private InterstitialAd createInterstitialAd() {
        InterstitialAd ad = new InterstitialAd(this);
        // The unit ID is read from the preference that parseSplashJson stores under the same
        // secured key, so it can be empty if that JSON was never saved.
        ad.setAdUnitId(AppUtils.getPreference(this, SecureEnvironment.getString("admob_inter")));
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                // A new ad is requested each time one is closed, so the next showInterstitial call
                // can find a loaded ad.
                loadInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }
        });
        return ad;
    }

    private void loadInterstitial() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private void showInterstitial() {
        // An ad is shown only when ads are approved and the interstitial exists and has finished
        // loading; otherwise the call does nothing.
        if(AppUtils.approved) {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }
}
