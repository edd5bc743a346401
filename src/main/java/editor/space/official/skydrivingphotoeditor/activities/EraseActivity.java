/*
 * Lets the user work on the static sourceBitmap through a MaskView, in modes picked by toolbar
 * buttons, then trims the transparent border off the result. onCreate prepares ads, reads the
 * fromEdit extra and calls bindViews, which wires the controls and posts setupEditor until layout
 * sizes exist, so sourceBitmap must be set before launch. The seek bars write offset, radius and
 * threshold straight into maskView. Saving waits seven seconds, crops with cropTransparent, then
 * either finishes with RESULT_OK or writes a PNG and opens EditActivity, whose RESULT_OK closes
 * this screen too.
 */
package editor.space.official.skydrivingphotoeditor.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.u.securekeys.SecureEnvironment;

import editor.space.official.skydrivingphotoeditor.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import unnamed.AdListener;
import unnamed.AdRequest;
import unnamed.AdSize;
import unnamed.AppUtils;
import unnamed.AdView;
import unnamed.BitmapScaler;
import unnamed.InterstitialAd;
import unnamed.MaskView;
import unnamed.ViewUtils;
import unnamed.ZoomTouchListener;

/**
 * Registered as the click listener of every toolbar view in bindViews, so all button taps arrive
 * in onClick.
 */
public class EraseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static, so it outlives this instance. setupEditor replaces it, and every seek-bar listener
     * and tool case dereferences it, so they rely on setupEditor having run first.
     */
    public static MaskView maskView;
    /**
     * Set true by the back button and reset to false on both save paths.
     */
    static boolean exitRequested = false;
    /**
     * Second MaskView, placed beneath maskView in mode 5. It becomes visible only when the restore
     * tool is chosen.
     */
    public static MaskView overlayView;
    /**
     * Input read by setupEditor once layout is done. On save it is overwritten with the cropped
     * final bitmap, so it also carries the result out.
     */
    public static Bitmap sourceBitmap;
    private ImageView backIcon;
    private FrameLayout adContainer;
    /**
     * Chooses the save path: true finishes with RESULT_OK, while false writes a file and opens
     * EditActivity.
     */
    private boolean fromEdit;
    public LinearLayout autoButton;
    public LinearLayout manualButton;
    public LinearLayout restoreButton;
    public LinearLayout zoomButton;
    private LinearLayout offsetLayout;
    private LinearLayout thresholdLayout;
    private ImageView redoIcon;
    private ImageView undoIcon;
    private ImageView saveIcon;
    private SeekBar offsetSeek;
    private SeekBar autoOffsetSeek;
    private SeekBar radiusSeek;
    private SeekBar thresholdSeek;
    private RelativeLayout mainLayout;
    private ImageView autoIcon;
    private TextView ttAuto;
    private ImageView manualIcon;
    private TextView manualLabel;
    private ImageView restoreIcon;
    private TextView ttRestore;
    private ImageView zoomIcon;
    private TextView ttZoom;
    /**
     * Shown for the whole seven-second save delay and dismissed on either save path.
     */
    public ProgressDialog progressDialog;
    private FrameLayout bottomLayer;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erase);
        // Must be assigned before loadInterstitial runs, because that method dereferences this
        // field.
        interstitialAd = createInterstitial();
        loadInterstitial();
        // Looked up before setupBanner because the banner's onAdLoaded callback adds into it.
        adContainer = (FrameLayout) findViewById(R.id.adMobView);
        setupBanner();

        // A missing extra counts as false, which takes the file-and-EditActivity save path.
        fromEdit = getIntent().getBooleanExtra("fromEdit", false);
        bindViews();
    }

    private void setupBanner() {
        // When AppUtils.approved is false, no banner is built and the container keeps its layout
        // content.
        if (AppUtils.approved) {
            final AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(AppUtils.getPreference(this, SecureEnvironment.getString("admob_banner")));
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // put the banner into the container
                    if (adContainer != null) adContainer.removeAllViews();
                    adContainer.addView(adView);
                }
            });
            adView.loadAd(new AdRequest.Builder().build());
            // Empties the container at once; the banner only appears when onAdLoaded adds it.
            if (adContainer != null) adContainer.removeAllViews();
        }
    }

    /**
     * Must run after setContentView. It only schedules setupEditor, so maskView does not exist yet
     * when this returns, although the listeners set here use it later.
     */
    private void bindViews() {
        backIcon = (ImageView) findViewById(R.id.iv_Back);
        backIcon.setOnClickListener(this);
        saveIcon = (ImageView) findViewById(R.id.iv_save);
        saveIcon.setOnClickListener(this);
        zoomButton = (LinearLayout) findViewById(R.id.iv_Zoom);
        zoomButton.setOnClickListener(this);
        restoreButton = (LinearLayout) findViewById(R.id.iv_Restore);
        restoreButton.setOnClickListener(this);
        autoButton = (LinearLayout) findViewById(R.id.iv_Auto);
        autoButton.setOnClickListener(this);
        manualButton = (LinearLayout) findViewById(R.id.iv_Manual);
        manualButton.setOnClickListener(this);
        redoIcon = (ImageView) findViewById(R.id.iv_Redo);
        redoIcon.setOnClickListener(this);
        undoIcon = (ImageView) findViewById(R.id.iv_Undo);
        undoIcon.setOnClickListener(this);
        offsetLayout = (LinearLayout) findViewById(R.id.lay_offset_seek);
        radiusSeek = (SeekBar) findViewById(R.id.radius_seekbar);
        offsetSeek = (SeekBar) findViewById(R.id.offset_seekbar);
        thresholdLayout = (LinearLayout) findViewById(R.id.lay_threshold_seek);
        thresholdSeek = (SeekBar) findViewById(R.id.threshold_seekbar);
        autoOffsetSeek = (SeekBar) findViewById(R.id.offset_seekbar1);
        // Offset is progress minus 300: setupEditor's progress 500 gives offset 200, and progress
        // 0 gives -300.
        offsetSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                maskView.setOffset(progress - 300);
                maskView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Uses the same mapping as offsetSeek. The two bars sit in different panels but drive the
        // one maskView offset.
        autoOffsetSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                maskView.setOffset(progress - 300);
                maskView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mainLayout = (RelativeLayout) findViewById(R.id.main_rel);
        // Posting delays setupEditor until mainLayout has been laid out, so getWidth and getHeight
        // return real sizes rather than 0 when the bitmap is scaled.
        mainLayout.post(new Runnable() {
            public void run() {
                setupEditor(sourceBitmap);
            }
        });
        radiusSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Radius is progress plus 10, so it never drops below 10; the initial progress of
                // 18 gives 28.
                maskView.setRadius(progress + 10);
                maskView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        thresholdSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Threshold is progress plus 10, so the initial 20 gives 30. Unlike the other
                // bars, this one does not call invalidate, so the change shows only on the next
                // redraw.
                maskView.setThreshold(seekBar.getProgress() + 10);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        restoreIcon = (ImageView) findViewById(R.id.image_restore);
        ttRestore = (TextView) findViewById(R.id.ttrestore);
        zoomIcon = (ImageView) findViewById(R.id.image_zoom);
        ttZoom = (TextView) findViewById(R.id.ttzoom);
        autoIcon = (ImageView) findViewById(R.id.image_auto);
        ttAuto = (TextView) findViewById(R.id.ttauto);
        manualIcon = (ImageView) findViewById(R.id.image_manual);
        manualLabel = (TextView) findViewById(R.id.tt_manual);
        bottomLayer = (FrameLayout) findViewById(R.id.bootmlayer);

        // All four tool buttons start white; onClick later paints only the chosen one in
        // colorAccent.
        manualIcon.setColorFilter(getResources().getColor(R.color.white));
        manualLabel.setTextColor(getResources().getColor(R.color.white));
        autoIcon.setColorFilter(getResources().getColor(R.color.white));
        ttAuto.setTextColor(getResources().getColor(R.color.white));
        restoreIcon.setColorFilter(getResources().getColor(R.color.white));
        ttRestore.setTextColor(getResources().getColor(R.color.white));
        zoomIcon.setColorFilter(getResources().getColor(R.color.white));
        ttZoom.setTextColor(getResources().getColor(R.color.white));
    }


    /**
     * The parameter shadows the static field of the same name, and bindViews passes that field in.
     */
    private void setupEditor(Bitmap sourceBitmap) {
        // Both views are rebuilt here, which replaces the static references every time this runs.
        this.maskView = new MaskView(this);
        this.overlayView = new MaskView(this);
        // Scaled to fit mainLayout's measured size, which the post in bindViews makes available.
        this.maskView.setImageBitmap(BitmapScaler.scaleToFit(sourceBitmap, this.mainLayout.getWidth(), this.mainLayout.getHeight()));
        // Starts in mode 0 with touch off, the same state the zoom tool sets.
        this.maskView.setTouchEnabled(false);
        this.maskView.setMODE(0);
        this.maskView.invalidate();
        // setProgress runs the listeners whenever the value changes, and those touch maskView, so
        // these calls must follow its creation. They aim for offset 200, radius 28 and threshold
        // 30.
        this.offsetSeek.setProgress(500);
        this.radiusSeek.setProgress(18);
        this.thresholdSeek.setProgress(20);
        RelativeLayout container = (RelativeLayout) findViewById(R.id.main_rel_parent);
        // Pins the container to the pixel size it has right now.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(container.getWidth(), container.getHeight());
        // Clears old children and any scale left over from zooming before the new views go in.
        mainLayout.removeAllViews();
        mainLayout.setScaleX(1.0f);
        mainLayout.setScaleY(1.0f);
        // overlayView is added first, so it is drawn under maskView.
        mainLayout.addView(overlayView);
        mainLayout.addView(maskView);
        container.setLayoutParams(layoutParams);
        this.overlayView.setMODE(5);
        this.overlayView.setTouchEnabled(false);
        this.maskView.invalidate();
        // Stays hidden until the restore tool shows it.
        this.overlayView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Each tool case paints its own icon in colorAccent and the rest white, then sets
        // maskView's mode: auto 2, manual 1, restore 4, zoom 0. Undo and redo only run the
        // matching MaskView call.
        switch (view.getId()) {
            case R.id.iv_Auto:
                this.redoIcon.setColorFilter(getResources().getColor(R.color.white));
                this.undoIcon.setColorFilter(getResources().getColor(R.color.white));
                this.manualIcon.setColorFilter(getResources().getColor(R.color.white));
                this.manualLabel.setTextColor(getResources().getColor(R.color.white));
                this.autoIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                this.ttAuto.setTextColor(getResources().getColor(R.color.colorAccent));
                this.restoreIcon.setColorFilter(getResources().getColor(R.color.white));
                this.ttRestore.setTextColor(getResources().getColor(R.color.white));
                this.zoomIcon.setColorFilter(getResources().getColor(R.color.white));
                this.ttZoom.setTextColor(getResources().getColor(R.color.white));
                hideSeekLayers();
                this.overlayView.setVisibility(View.GONE);
                // Inverts the listener mapping so the bar shows the current offset: offset 200
                // becomes progress 500.
                this.autoOffsetSeek.setProgress(maskView.getOffset() + 300);
                // hideSeekLayers has just hidden this panel, so this branch always shows it.
                if (this.thresholdLayout.getVisibility() == View.GONE) {
                    this.thresholdLayout.setVisibility(View.VISIBLE);
                } else {
                    this.thresholdLayout.setVisibility(View.GONE);
                }
                this.maskView.setTouchEnabled(true);
                // Removes any zoom listener so touches go to maskView instead of the layout.
                this.mainLayout.setOnTouchListener(null);
                this.maskView.setMODE(2);
                this.maskView.invalidate();
                return;
            case R.id.iv_Back:
                hideSeekLayers();
                this.overlayView.setVisibility(View.GONE);
                // Sets the flag first, then runs the normal back handling.
                exitRequested = true;
                onBackPressed();
                return;
            case R.id.iv_Manual:
                hideSeekLayers();
                this.redoIcon.setColorFilter(getResources().getColor(R.color.white));
                this.undoIcon.setColorFilter(getResources().getColor(R.color.white));
                this.manualIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                this.manualLabel.setTextColor(getResources().getColor(R.color.colorAccent));
                this.autoIcon.setColorFilter(getResources().getColor(R.color.white));
                this.ttAuto.setTextColor(getResources().getColor(R.color.white));
                this.restoreIcon.setColorFilter(getResources().getColor(R.color.white));
                this.ttRestore.setTextColor(getResources().getColor(R.color.white));
                this.zoomIcon.setColorFilter(getResources().getColor(R.color.white));
                this.ttZoom.setTextColor(getResources().getColor(R.color.white));
                this.overlayView.setVisibility(View.GONE);
                this.offsetSeek.setProgress(maskView.getOffset() + 300);
                this.maskView.setTouchEnabled(true);
                this.mainLayout.setOnTouchListener(null);
                this.maskView.setMODE(1);
                this.maskView.invalidate();
                // offsetLayout was hidden by hideSeekLayers above, so this branch always shows the
                // panel.
                if (this.offsetLayout.getVisibility() == View.GONE) {
                    this.offsetLayout.setVisibility(View.VISIBLE);
                    return;
                } else {
                    this.offsetLayout.setVisibility(View.GONE);
                    return;
                }
            case R.id.iv_Redo:
                this.redoIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                this.undoIcon.setColorFilter(getResources().getColor(R.color.white));
                this.manualIcon.setColorFilter(getResources().getColor(R.color.white));
                this.manualLabel.setTextColor(getResources().getColor(R.color.white));
                this.autoIcon.setColorFilter(getResources().getColor(R.color.white));
                this.ttAuto.setTextColor(getResources().getColor(R.color.white));
                this.restoreIcon.setColorFilter(getResources().getColor(R.color.white));
                this.ttRestore.setTextColor(getResources().getColor(R.color.white));
                this.zoomIcon.setColorFilter(getResources().getColor(R.color.white));
                this.ttZoom.setTextColor(getResources().getColor(R.color.white));
                // Non-cancelable dialog. The worker thread posts redo to the UI thread, where
                // MaskView is used, then sleeps 500 ms so the dialog stays up about half a second
                // before it is dismissed.
                final ProgressDialog progress = ProgressDialog.show(this, "", getString(R.string.redoing)+ "...", true);
                progress.setCancelable(false);
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            EraseActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    EraseActivity.this.maskView.redo();
                                }
                            });
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        progress.dismiss();
                    }
                }).start();
                return;
            case R.id.iv_Restore:
                this.redoIcon.setColorFilter(getResources().getColor(R.color.white));
                this.undoIcon.setColorFilter(getResources().getColor(R.color.white));
                this.manualIcon.setColorFilter(getResources().getColor(R.color.white));
                this.manualLabel.setTextColor(getResources().getColor(R.color.white));
                this.autoIcon.setColorFilter(getResources().getColor(R.color.white));
                this.ttAuto.setTextColor(getResources().getColor(R.color.white));
                this.restoreIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                this.ttRestore.setTextColor(getResources().getColor(R.color.colorAccent));
                this.zoomIcon.setColorFilter(getResources().getColor(R.color.white));
                this.ttZoom.setTextColor(getResources().getColor(R.color.white));
                hideSeekLayers();
                // Restore is the only tool that makes overlayView visible.
                this.overlayView.setVisibility(View.VISIBLE);
                this.offsetSeek.setProgress(maskView.getOffset() + 300);
                // hideSeekLayers ran just above, so the panel is always shown here.
                if (this.offsetLayout.getVisibility() == View.GONE) {
                    this.offsetLayout.setVisibility(View.VISIBLE);
                } else {
                    this.offsetLayout.setVisibility(View.GONE);
                }
                this.maskView.setTouchEnabled(true);
                this.mainLayout.setOnTouchListener(null);
                this.maskView.setMODE(4);
                this.maskView.invalidate();
                return;
            case R.id.iv_Undo:
                this.redoIcon.setColorFilter(getResources().getColor(R.color.white));
                this.undoIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                this.manualIcon.setColorFilter(getResources().getColor(R.color.white));
                this.manualLabel.setTextColor(getResources().getColor(R.color.white));
                this.autoIcon.setColorFilter(getResources().getColor(R.color.white));
                this.ttAuto.setTextColor(getResources().getColor(R.color.white));
                this.restoreIcon.setColorFilter(getResources().getColor(R.color.white));
                this.ttRestore.setTextColor(getResources().getColor(R.color.white));
                this.zoomIcon.setColorFilter(getResources().getColor(R.color.white));
                this.ttZoom.setTextColor(getResources().getColor(R.color.white));
                // Same pattern as redo: undo runs on the UI thread, and the dialog closes after a
                // 500 ms sleep on the worker thread.
                final ProgressDialog undoProgress = ProgressDialog.show(this, "", getString(R.string.undoing) + "...", true);
                undoProgress.setCancelable(false);
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            EraseActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    EraseActivity.this.maskView.undo();
                                }
                            });
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        undoProgress.dismiss();
                    }
                }).start();
                return;
            case R.id.iv_Zoom:
                this.redoIcon.setColorFilter(getResources().getColor(R.color.white));
                this.undoIcon.setColorFilter(getResources().getColor(R.color.white));
                this.manualIcon.setColorFilter(getResources().getColor(R.color.white));
                this.manualLabel.setTextColor(getResources().getColor(R.color.white));
                this.autoIcon.setColorFilter(getResources().getColor(R.color.white));
                this.ttAuto.setTextColor(getResources().getColor(R.color.white));
                this.restoreIcon.setColorFilter(getResources().getColor(R.color.white));
                this.ttRestore.setTextColor(getResources().getColor(R.color.white));
                this.zoomIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                this.ttZoom.setTextColor(getResources().getColor(R.color.colorAccent));
                hideSeekLayers();
                this.overlayView.setVisibility(View.GONE);
                this.maskView.setTouchEnabled(false);
                // Touches go to the layout's ZoomTouchListener, and maskView's own touch handling
                // is off while zooming.
                this.mainLayout.setOnTouchListener(new ZoomTouchListener());
                this.maskView.setMODE(0);
                this.maskView.invalidate();
                return;
            case R.id.iv_save:
                // The save work runs 7000 ms later on the main thread through the Handler, with a
                // non-cancelable dialog up in the meantime.
                progressDialog = ProgressDialog.show(this, "Please Wait", "Image is saving");
                progressDialog.setCancelable(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideSeekLayers();
                        // The final bitmap is trimmed to its non-transparent area and kept in the
                        // static field.
                        EraseActivity.sourceBitmap = maskView.getFinalBitmap();
                        sourceBitmap = EraseActivity.cropTransparent(sourceBitmap);
                        // On this path setResult carries no Intent, so the result travels only
                        // through the static sourceBitmap.
                        if (fromEdit){
                            EraseActivity.overlayView.setVisibility(View.GONE);
                            EraseActivity.exitRequested = false;
                            progressDialog.dismiss();
                            setResult(RESULT_OK);
                            finish();
                        }else{
                            // Fixed name in the cache directory, so each save overwrites the
                            // previous file.
                            File file = new File(getCacheDir(), ViewUtils.cropImageFileName);
                            try {
                                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                                // PNG keeps the transparency left after cropping; the quality
                                // argument has no effect for this lossless format.
                                EraseActivity.sourceBitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                                FileOutputStream fo = new FileOutputStream(file);
                                fo.write(bytes.toByteArray());
                                fo.flush();
                                fo.close();
                            } catch (Exception ex) {
                                // A failed write is only logged; the code still goes on to open
                                // EditActivity with the file's Uri.
                                Log.i("Photos to Collage", ex.getMessage());
                            }
                            EraseActivity.overlayView.setVisibility(View.GONE);
                            EraseActivity.exitRequested = false;
                            progressDialog.dismiss();
                            // Request code 1025 is matched in onActivityResult.
                            startActivityForResult(new Intent(EraseActivity.this, EditActivity.class).setData(Uri.fromFile(file)), 1025);
                            // Called after EditActivity starts; it shows only when an ad has
                            // loaded.
                            showInterstitial();
                        }
                    }
                }, 7000);
                return;
            default:
                return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from EditActivity closes this screen too and passes RESULT_OK on to this
        // screen's caller. Any other result leaves the user here.
        if (resultCode == RESULT_OK && requestCode == 1025){
            setResult(RESULT_OK);
            finish();
        }
    }

    // crops the bitmap to the area that holds non-transparent pixels
    public static Bitmap cropTransparent(Bitmap sourceBitmap) {
        int height = sourceBitmap.getHeight();
        int width = sourceBitmap.getWidth();
        // left and top end up as the smallest x and y with content; right and bottom end up as
        // width - x and height - y for the largest. All four start at the full size, so the first
        // match lowers them; with no match at all, the bitmap is returned whole.
        int bottom = height;
        int top = height;
        int right = width;
        int left = width;
        // Visits every pixel column by column, making width × height getPixel calls, so the cost
        // grows with image area.
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Only the int value 0, transparent black, counts as empty. Any other value, even
                // one with alpha 0, counts as content.
                if (sourceBitmap.getPixel(x, y) != 0) {
                    if (x - 0 < left) {
                        left = x - 0;
                    }
                    if (width - x < right) {
                        right = width - x;
                    }
                    if (y - 0 < top) {
                        top = y - 0;
                    }
                    if (height - y < bottom) {
                        bottom = height - y;
                    }
                }
            }
        }
        Log.d("gfg", "left:" + left + " right:" + right + " top:" + top + " bottom:" + bottom);
        // left keeps its start value of width only when no pixel matched, since any match sets it
        // below width.
        if (left == width) {
            return sourceBitmap;
        }
        // Example: a 100 x 80 bitmap with content at x 10 to 89 and y 5 to 69 gives left 10, right
        // 11, top 5 and bottom 11, so the crop is 80 x 65 starting at (10, 5).
        return Bitmap.createBitmap(sourceBitmap, left, top, width - left - right + 1, height - top - bottom + 1);
    }


    /**
     * Each tool calls this first, so a panel left open by another tool closes.
     */
    private void hideSeekLayers() {
        this.offsetLayout.setVisibility(View.GONE);
        this.thresholdLayout.setVisibility(View.GONE);
    }

    /**
     * Of the listener callbacks, only onAdClosed() does anything; onAdLoaded() and onAdOpened() are empty.
     */
    private InterstitialAd createInterstitial() {
        // The unit id comes from the same preference lookup as the banner, keyed by a different
        // SecureEnvironment name.
        InterstitialAd ad = new InterstitialAd(this);
        ad.setAdUnitId(AppUtils.getPreference(this, SecureEnvironment.getString("admob_inter")));
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            // request the next interstitial
            @Override
            public void onAdClosed() {
                loadInterstitial();
            }

            @Override
            public void onAdOpened() {
            }
        });
        return ad;
    }

    /**
     * Called from onCreate after createInterstitial and again each time an ad is closed, so a
     * fresh ad can be ready for the next save.
     */
    private void loadInterstitial() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private void showInterstitial() {
        // Shows only when AppUtils.approved is set and interstitialAd.isLoaded() returns true; otherwise
        // the call does nothing.
        if (AppUtils.approved && interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
