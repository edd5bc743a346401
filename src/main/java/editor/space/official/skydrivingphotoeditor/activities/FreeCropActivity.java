/*
 * Lets the user trace a free-form outline over a picture and cut it out. onCreate decodes the
 * image named by the "uri_img" extra into the shared ViewUtils.cropBitmap, scales a working copy
 * to fit the screen and hosts it in a new FreeCropView; rotate, flip and reset replace that view
 * with one for the changed bitmap. On Done, the points collected in the static FreeCropView.points
 * become a blurred path mask that previews the cut. A trimmed copy then goes to
 * EraseActivity.sourceBitmap, and that screen is started for a result. An OK result from it is
 * passed back to this screen's caller, and an interstitial ad loaded at start may be shown during
 * the handoff.
 */
package editor.space.official.skydrivingphotoeditor.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.u.securekeys.SecureEnvironment;

import editor.space.official.skydrivingphotoeditor.R;

import java.io.IOException;
import java.io.InputStream;

import unnamed.AppUtils;
import unnamed.FreeCropView;
import unnamed.ViewUtils;
import unnamed.AdListener;
import unnamed.AdRequest;
import unnamed.InterstitialAd;

public class FreeCropActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout cropLayout;
    private LinearLayout resetButton;
    private LinearLayout rotateButton;
    private LinearLayout flipButton;
    private LinearLayout flipVertiButton;
    private ImageView doneButton;
    private ImageView showImage;
    private ImageView backButton;

    private ImageView imageView;
    private FreeCropView cropView;
    private RelativeLayout closeLayout;
    private ImageView closeIcon;
    private Uri imageUri;
    private RelativeLayout rootLayout;
    private TextView titleText;
    private int screenWidth;
    private int screenHeight;
    private Bitmap bitmap;
    private TextView resetText;
    private ImageView resetIcon;
    private TextView rotateText;
    private ImageView rotateIcon;
    private TextView flipText;
    private ImageView flipIcon;
    private TextView flipVertiText;
    private ImageView flipVertiIcon;
    private ProgressDialog progressDialog;
    private InterstitialAd interstitialAd;
    /**
     * Set to 90 on each rotate tap, so every rotation turns the current bitmap a further quarter
     * turn.
     */
    int rotation = 0;
    private int imageWidth;
    private int imageHeight;
    /**
     * These flags record whether an odd number of horizontal or vertical mirrors is in effect;
     * each tap toggles its flag.
     */
    private boolean unflipped = true;
    private boolean unflippedVertical = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_crop);

        // Requesting at start gives the ad the whole editing session to load; showInterstitialAd
        // later shows it only if isLoaded reports true.
        interstitialAd = createInterstitialAd();
        requestAd();
        Bundle bundle = getIntent().getExtras();
        // The image arrives as a "uri_img" string extra. Without it, imageUri stays null, a
        // toast is shown and openInputStream below throws a NullPointerException.
        if (bundle != null && bundle.containsKey("uri_img")) {
            imageUri = Uri.parse(bundle.getString("uri_img"));
        } else {
            Toast.makeText(this, "Null ...", Toast.LENGTH_SHORT).show();
        }

        try (InputStream in = getContentResolver().openInputStream(imageUri)) {
            // The decoded image is kept in the shared ViewUtils.cropBitmap as well as locally. If
            // the file cannot be opened, the screen closes.
            ViewUtils.cropBitmap = BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            Toast.makeText(this, "Can't open this image", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // bitmap is the working copy that scaling, rotation and flips replace;
        // ViewUtils.cropBitmap is not reassigned afterwards in this class.
        bitmap = ViewUtils.cropBitmap;


        initViews();

        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        // getting screeen width and height
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // The code reserves 60 dp of height and 1 dp of width, in pixels. Example: density 2 on a
        // 1080 x 1920 screen gives reservedHeight 120, reservedWidth 2 and a target area of 1078 x
        // 1800.
        float dp = getResources().getDisplayMetrics().density;
        int reservedHeight = (int) (60 * dp);
        int reservedWidth = (int) dp;

        int maxWidth = screenWidth - reservedWidth;
        int maxHeight = screenHeight - reservedHeight;

        // scale the image up or down in 10% steps until it fits the available area
        if (imageWidth < maxWidth && imageHeight < maxHeight) {

            // Grows by 10% per step, truncating to int each time, while the next step still fits.
            // Example: width 500 with maxWidth 1079 goes 550, 605, 665, 731, 804, 884, 972, 1069
            // and stops there, since 1175 would not fit.
            while (((int) (imageWidth * 1.1) <= maxWidth) && ((int) (imageHeight * 1.1) <= maxHeight)) {
                imageWidth = (int) (imageWidth * 1.1);
                imageHeight = (int) (imageHeight * 1.1);
                System.out.println("mImageWidth" + imageWidth + "mImageHeight" + imageHeight);
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, true);
            System.out.println("mImageWidth" + imageWidth + "mImageHeight" + imageHeight);
        } else {
            // Shrinking runs when either side already reaches or exceeds its limit, cutting both
            // sides by 10% per step until both fit. Example with a 1078 x 1800 area: 2000 x 1500
            // goes 1800 x 1350, 1620 x 1215, 1458 x 1093, 1312 x 983, 1180 x 884, then 1062 x 795
            // and stops. If a side merely equals its limit, the loop runs zero times and the size
            // is kept.
            while (imageWidth > maxWidth || imageHeight > maxHeight) {
                imageWidth = (int) (imageWidth * 0.9);
                imageHeight = (int) (imageHeight * 0.9);
                System.out.println("mImageWidth" + imageWidth + "mImageHeight" + imageHeight);
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, true);
            System.out.println("mImageWidth" + imageWidth + "mImageHeight" + imageHeight);
        }


        // This call must come after bitmap holds its final scaled size, because it sizes the crop
        // container from that bitmap.
        setupCropView();
    }

    private void initViews() {
        Typeface tf = Typeface.createFromAsset(getAssets(), "f_font1.otf");
        titleText = findViewById(R.id.title);
        titleText.setTypeface(tf);

        cropLayout = findViewById(R.id.crop_it);

        resetButton = findViewById(R.id.reset);
        resetButton.setOnClickListener(this);

        doneButton = findViewById(R.id.done);
        doneButton.setOnClickListener(this);

        closeLayout = findViewById(R.id.closeView);
        closeLayout.setOnClickListener(this);

        closeIcon = findViewById(R.id.CloseView);


        showImage = findViewById(R.id.show);
        imageView = findViewById(R.id.our_image);

        rotateButton = findViewById(R.id.rotate);
        rotateButton.setOnClickListener(this);

        flipButton = findViewById(R.id.flip);
        flipButton.setOnClickListener(this);

        flipVertiButton = findViewById(R.id.flip_verti);
        flipVertiButton.setOnClickListener(this);

        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);

        rootLayout = findViewById(R.id.rootRelative);
        // The result container stays hidden until Done makes it visible. createMaskBitmap later
        // takes its output size from this container.
        rootLayout.setVisibility(View.INVISIBLE);

        resetText = (TextView) findViewById(R.id.tv_reset);
        resetIcon = (ImageView) findViewById(R.id.iv_reset);

        rotateText = (TextView) findViewById(R.id.tv_rotate);
        rotateIcon = (ImageView) findViewById(R.id.iv_rotate);

        flipText = (TextView) findViewById(R.id.tv_flip);
        flipIcon = (ImageView) findViewById(R.id.iv_flip);

        flipVertiText = (TextView) findViewById(R.id.tv_flipverti);
        flipVertiIcon = (ImageView) findViewById(R.id.iv_flipverti);

        // All four tool buttons start white. Each tap below tints the chosen one with colorAccent
        // and sets the rest back to white.
        resetIcon.setColorFilter(getResources().getColor(R.color.white));
        rotateIcon.setColorFilter(getResources().getColor(R.color.white));
        flipIcon.setColorFilter(getResources().getColor(R.color.white));
        flipVertiIcon.setColorFilter(getResources().getColor(R.color.white));

        resetText.setTextColor(getResources().getColor(R.color.white));
        rotateText.setTextColor(getResources().getColor(R.color.white));
        flipText.setTextColor(getResources().getColor(R.color.white));
        flipVertiText.setTextColor(getResources().getColor(R.color.white));

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.closeView:
                // This hides only the close overlay; the screen stays open.
                closeLayout.setVisibility(View.GONE);
                break;
            case R.id.reset:
                resetIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                rotateIcon.setColorFilter(getResources().getColor(R.color.white));
                flipIcon.setColorFilter(getResources().getColor(R.color.white));
                flipVertiIcon.setColorFilter(getResources().getColor(R.color.white));

                resetText.setTextColor(getResources().getColor(R.color.colorAccent));
                rotateText.setTextColor(getResources().getColor(R.color.white));
                flipText.setTextColor(getResources().getColor(R.color.white));
                flipVertiText.setTextColor(getResources().getColor(R.color.white));
                // Reset clears the masked preview and swaps in a fresh crop view for the current
                // bitmap. Earlier rotations and flips stay applied to that bitmap.
                imageView.setImageBitmap(null);
                setupCropView();
                break;

            case R.id.rotate:

                resetIcon.setColorFilter(getResources().getColor(R.color.white));
                rotateIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                flipIcon.setColorFilter(getResources().getColor(R.color.white));
                flipVertiIcon.setColorFilter(getResources().getColor(R.color.white));

                resetText.setTextColor(getResources().getColor(R.color.white));
                rotateText.setTextColor(getResources().getColor(R.color.colorAccent));
                flipText.setTextColor(getResources().getColor(R.color.white));
                flipVertiText.setTextColor(getResources().getColor(R.color.white));

                // Each tap turns the already transformed bitmap by another 90 degrees, swapping
                // its width and height, so four taps return to the starting orientation. The
                // preview is cleared and a crop view sized for the new bitmap replaces the old
                // one.
                rotation = 90;
                bitmap = rotateBitmap(bitmap, rotation);
                imageView.setImageBitmap(null);
                setupCropView();
                break;

            case R.id.flip:
                resetIcon.setColorFilter(getResources().getColor(R.color.white));
                rotateIcon.setColorFilter(getResources().getColor(R.color.white));
                flipIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                flipVertiIcon.setColorFilter(getResources().getColor(R.color.white));

                resetText.setTextColor(getResources().getColor(R.color.white));
                rotateText.setTextColor(getResources().getColor(R.color.white));
                flipText.setTextColor(getResources().getColor(R.color.colorAccent));
                flipVertiText.setTextColor(getResources().getColor(R.color.white));
                // Both branches mirror the bitmap left to right and rebuild the crop view. The
                // flag only records the parity, and two taps restore the original.
                if (unflipped) {
                    unflipped = false;
                    bitmap = flipBitmap(bitmap, rotation);
                    imageView.setImageBitmap(null);
                    setupCropView();
                } else {
                    unflipped = true;
                    bitmap = flipBitmap(bitmap, rotation);
                    imageView.setImageBitmap(null);
                    setupCropView();
                }
                break;
            case R.id.flip_verti:
                resetIcon.setColorFilter(getResources().getColor(R.color.white));
                rotateIcon.setColorFilter(getResources().getColor(R.color.white));
                flipIcon.setColorFilter(getResources().getColor(R.color.white));
                flipVertiIcon.setColorFilter(getResources().getColor(R.color.colorAccent));

                resetText.setTextColor(getResources().getColor(R.color.white));
                rotateText.setTextColor(getResources().getColor(R.color.white));
                flipText.setTextColor(getResources().getColor(R.color.white));
                flipVertiText.setTextColor(getResources().getColor(R.color.colorAccent));
                // Both branches mirror top to bottom in the same way; two taps restore the
                // original.
                if (unflippedVertical) {
                    unflippedVertical = false;
                    bitmap = flipBitmapVertical(bitmap, rotation);
                    imageView.setImageBitmap(null);
                    setupCropView();
                } else {
                    unflippedVertical = true;
                    bitmap = flipBitmapVertical(bitmap, rotation);
                    imageView.setImageBitmap(null);
                    setupCropView();
                }
                break;
            case R.id.done:

                // The container is made visible before the check. The snackbar below is anchored
                // to it, and createMaskBitmap later sizes its output from it.
                rootLayout.setVisibility(View.VISIBLE);

                // An empty point list means nothing was traced. Both mask builders start from
                // points.get(0), so this check keeps them from running on an empty list.
                if (FreeCropView.points.size() == 0) {

                    Snackbar snackbar = Snackbar.make(rootLayout, "Please Crop it", Snackbar.LENGTH_SHORT);
                    View sbView = snackbar.getView();
                    TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    snackbar.show();
                } else {
                    // isInside decides whether the traced region's pixels are kept (SRC_IN) or
                    // everything outside it is kept (SRC_OUT).
                    boolean isInside = FreeCropView.isInside();
                    System.out.println("boolean_value" + isInside);
                    applyMask(isInside);
                    saveAndReturn();
                }
                break;

        }
    }


    /**
     * Trims fully transparent margins by scanning every pixel for nonzero alpha (bits 24 to 31)
     * and tracking the smallest and largest x and y found. Example: if only pixels with x 10 to 19
     * and y 5 to 9 have alpha, the result is the 10 x 5 region starting at (10, 5). When no pixel
     * has alpha, right stays -1 and left stays width, so null is returned.
     */
    Bitmap cropToContent(Bitmap bitmap) {

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int top = height;
        int bottom = -1;
        int left = width;
        int right = -1;
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                if (((bitmap.getPixel(x, y) >> 24) & 0xff) > 0) {
                    if (x < left)
                        left = x;
                    if (x > right)
                        right = x;
                    if (y < top)
                        top = y;
                    if (y > bottom)
                        bottom = y;
                }
            }
        }
        if (right < left || bottom < top)
            return null;

        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }


    /**
     * The work runs on the main thread 100 ms after the progress dialog is shown. It masks the
     * result layout, trims it, stores it in the static EraseActivity.sourceBitmap and starts that
     * screen with request code 1025, which onActivityResult checks.
     */
    private void saveAndReturn() {
        progressDialog = ProgressDialog.show(FreeCropActivity.this, "Please Wait", "Image is saving");
        new Handler().postDelayed(new Runnable() {
            public void run() {
                EraseActivity.sourceBitmap = createMaskBitmap(rootLayout);
                // cropToContent stores null here when the mask left no pixel with alpha.
                EraseActivity.sourceBitmap = cropToContent(EraseActivity.sourceBitmap);
                try {
                    startActivityForResult(new Intent(FreeCropActivity.this, EraseActivity.class), 1025);
                    // If the start throws, the ad is skipped and the error is only logged; the
                    // reset and the dialog dismissal below still run.
                    showInterstitialAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Clearing the preview and rebuilding the crop view leaves this screen ready for
                // another attempt if the user returns without an OK result.
                imageView.setImageBitmap(null);
                setupCropView();
                progressDialog.dismiss();

            }
        }, 100);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 1025 closes this screen, passing RESULT_OK on to its own
        // caller. Any other result leaves the screen open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1025:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }

        }
    }


    /**
     * Builds an ARGB_8888 bitmap the size of the given view. The traced path is drawn with a
     * radius-40 blur to form a soft-edged alpha mask. Drawing the bitmap with SRC_IN then keeps
     * its pixels only where the path painted, or with SRC_OUT only where it did not, as in the
     * preview.
     */
    private Bitmap createMaskBitmap(View view) {

        Bitmap output = Bitmap.createBitmap(view.getWidth(),
                view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // The blurred path would otherwise stay black where it runs past the picture.
        canvas.clipRect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        Paint paint = new Paint();

        BlurMaskFilter filter = new BlurMaskFilter(40, BlurMaskFilter.Blur.NORMAL);
        paint.setMaskFilter(filter);
        paint.setAntiAlias(true);


        // The path starts at the first point and then draws a line to every point in order,
        // including the first again. The paint's default fill style fills the enclosed area,
        // joining the last point back to the first.
        Path path = new Path();
        path.moveTo(FreeCropView.points.get(0).x, FreeCropView.points.get(0).y);
        for (int i = 0; i < FreeCropView.points.size(); i++) {
            path.lineTo(FreeCropView.points.get(i).x, FreeCropView.points.get(i).y);
        }

        canvas.drawPath(path, paint);

        paint.setXfermode(new PorterDuffXfermode(FreeCropView.isInside() ? PorterDuff.Mode.SRC_IN : PorterDuff.Mode.SRC_OUT));


        canvas.drawBitmap(bitmap, 0, 0, paint);


        return output;
    }

    /**
     * Builds the on-screen preview of the cut with the same blurred-path steps as createMaskBitmap
     * and shows it in imageView. It differs in using a canvas the size of the screen and the
     * bitmap's own config instead of the container's size and ARGB_8888.
     */
    public void applyMask(boolean isInside) {

        Bitmap mask = Bitmap.createBitmap(screenWidth, screenHeight, bitmap.getConfig());
        Canvas canvas = new Canvas(mask);
        canvas.clipRect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        Paint paint = new Paint();

        BlurMaskFilter filter = new BlurMaskFilter(40, BlurMaskFilter.Blur.NORMAL);
        paint.setMaskFilter(filter);
        paint.setAntiAlias(true);


        Path path = new Path();
        path.moveTo(FreeCropView.points.get(0).x, FreeCropView.points.get(0).y);
        for (int i = 0; i < FreeCropView.points.size(); i++) {
            path.lineTo(FreeCropView.points.get(i).x, FreeCropView.points.get(i).y);
        }

        System.out.println("points" + FreeCropView.points.size());

        canvas.drawPath(path, paint);

        if (isInside) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        } else {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        }

        canvas.drawBitmap(bitmap, 0, 0, paint);

        imageView.setImageBitmap(mask);


    }

    /**
     * Returns a new bitmap turned by the given degrees with filtering on; at 90 degrees, as the
     * rotate button uses, width and height swap.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Mirrors left to right with a -1 horizontal scale. createBitmap places the result back at the
     * origin with the same width and height.
     */
    public static Bitmap flipBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap flipBitmapVertical(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postScale(1, -1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Sizes the crop container to the bitmap's exact pixel size, so the points the crop view
     * records match the bitmap coordinates that the mask builders draw at. It then replaces any
     * earlier crop view with a new one for the current bitmap.
     */
    private void setupCropView() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cropLayout.getLayoutParams();
        layoutParams.height = bitmap.getHeight();
        layoutParams.width = bitmap.getWidth();
        cropLayout.setLayoutParams(layoutParams);
        cropView = new FreeCropView(this, bitmap);
        cropLayout.removeAllViews();
        cropLayout.addView(cropView);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private InterstitialAd createInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        // The ad unit id comes from the preference that LauncherActivity.parseSplashJson stores
        // under the same key.
        interstitialAd.setAdUnitId(AppUtils.getPreference(this, SecureEnvironment.getString("admob_inter")));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {
                // A new ad is requested after each close, so another may be ready for the next
                // handoff.
                requestAd();
            }
        });
        return interstitialAd;
    }

    private void requestAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private void showInterstitialAd() {
        // The ad is shown only when AppUtils.approved is set and an ad has finished loading;
        // otherwise nothing happens.
        if (AppUtils.approved) {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }
}
