/*
 * Lets the user decorate the snapshot bitmap held in EditActivity.snapshot and save the result as
 * a JPEG on external storage. The decorations are image and text stickers, a blurred copy of the
 * snapshot, a translucent overlay drawable and adjustable margins. onCreate starts loading an
 * interstitial ad and then calls initViews, which wires the tab bar, two horizontal pickers and
 * three seek bars; onClick switches between tool panels. Stickers are StickerView children of
 * mainLayout tracked in stickerViews, with imageSticker pointing at the one in edit mode. Saving
 * renders mainLayout, writes it, stores the path in static savedPath and opens
 * SavePreviewActivity, whose OK result also finishes this screen with OK.
 */
package editor.space.official.skydrivingphotoeditor.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.u.securekeys.SecureEnvironment;

import editor.space.official.skydrivingphotoeditor.R;
import editor.space.official.skydrivingphotoeditor.views.HorizontalListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import me.grantland.widget.AutofitTextView;

import unnamed.AdListener;
import unnamed.AdRequest;
import unnamed.AppUtils;
import unnamed.BlurUtil;
import unnamed.ColorAdapter;
import unnamed.DeselectListener;
import unnamed.FontAdapter;
import unnamed.InterstitialAd;
import unnamed.StickerAdapter;
import unnamed.StickerView;
import unnamed.ThemeAdapter;
import unnamed.ThemeItem;
import unnamed.ViewUtils;

public class ImageEditActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Static so other screens can reach them; each captureView call replaces viewBitmap and
     * viewCanvas, and each save replaces previewBitmap with a fresh render of mainLayout.
     */
    public static Bitmap viewBitmap, previewBitmap;
    public static Canvas viewCanvas;
    /**
     * Assigned before the write is attempted and reset to null if writing fails, so a non-null
     * value after saveBitmapToStorage means the JPEG stream completed.
     */
    public static String savedPath;
    /**
     * Asset paths such as "fonts/<name>", rebuilt by loadFonts each time the font picker opens;
     * null until then or if listing the folder fails the first time.
     */
    private String[] fontPaths;
    private TextView title;
    private ImageView mainImage, blurImage, overlayImage, close, done, ivChangeText, ivChangeFont, ivChangeColor, ivCircle, ivAlign;
    private FrameLayout mainLayout;
    private LinearLayout stickerTabLL, overlayTabLL, blurTabLL, ratioTabLL, textTabLL, overlayLL, blurLL, ratioLL;
    private EditText edText;
    /**
     * Records the stacking list of every sticker added to mainLayout; onTop moves an entry to the
     * end of this list, while the child order inside mainLayout is not changed there.
     */
    private ArrayList<View> stickerViews = new ArrayList<>();

    /**
     * Trimmed bitmap of the styled text from the latest successful press of the dialog's done
     * button.
     */
    private Bitmap bitmap;
    private AutofitTextView autofitTextView;
    private ArrayList<Integer> stickers = new ArrayList<>();
    private RecyclerView pickerList;
    private StickerAdapter stickerAdapter;
    /**
     * Replaced by every showTextDialog call; edText, autofitTextView and pickerList are then
     * re-pointed at that dialog's views.
     */
    private Dialog dialog;
    private SeekBar seekOverlay, seekBlur, seekRatio;
    /**
     * Hold the last non-empty text, color and font path passed through applyTextStyle.
     */
    private String textValue, fontPath, color_code;
    private HorizontalListView hlvSticker, hlvOverlay;
    private ThemeAdapter overlayAdapter;
    private ImageView backbutton, save;
    private InterstitialAd mInterstitialAd;
    /**
     * The sticker currently in edit mode; null until the first sticker or text sticker is added.
     */
    private StickerView imageSticker;
    private ArrayList<ThemeItem> overlaysList;
    /**
     * Takes the active sticker out of edit mode. It is called on taps on the layout background and
     * before every tab action, so no sticker stays selected when a panel opens or the image is
     * rendered for saving.
     */
    DeselectListener editDeselector = new DeselectListener() {
        @Override
        public void deselect() {
            if (imageSticker != null)
                imageSticker.setInEdit(false);
        }
    };
    /**
     * Palette handed to ColorAdapter in the text dialog; every entry is a #rrggbb string, the form
     * Color.parseColor accepts in applyTextStyle.
     */
    private String[] colors = {"#ffffff", "#000000", "#e60012", "#499157", "#f44444", "#d38f23", "#0099cc", "#f9d1fa", "#c3e2cc", "#50e3c2", "#f24c4c", "#ffa0f5", "#3ebde0", "#f8d9f7", "#e3ac55", "#00cc9e", "#cc5200", "#8b00cc", "#cc008b", "#a3cc00"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_edit);

        // The ad is created and its first load requested before the views are built;
        // loadInterstitialAd uses mInterstitialAd, so the assignment has to come first.
        mInterstitialAd = createInterstitialAd();
        loadInterstitialAd();


        initViews();
    }

    private void initViews() {
        Typeface font_type = Typeface.createFromAsset(getAssets(), "f_font1.otf");
        title = (TextView) findViewById(R.id.title);
        title.setTypeface(font_type);
        backbutton = (ImageView) findViewById(R.id.iv_back);
        backbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        save = (ImageView) findViewById(R.id.iv_save);
        save.setOnClickListener(this);

        mainLayout = (FrameLayout) findViewById(R.id.ll_main);
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editDeselector.deselect();
            }
        });

        mainImage = (ImageView) findViewById(R.id.iv_main);

        // Both the main image and the blurred image read the static snapshot left by EditActivity,
        // so it must be set before this activity starts.
        mainImage.setImageBitmap(EditActivity.snapshot);

        blurImage = (ImageView) findViewById(R.id.iv_blurimg);
        // Initial blur of radius 25 on the unmodified snapshot; the blur seek bar later replaces
        // this bitmap.
        blurImage.setImageBitmap(BlurUtil.blur(EditActivity.snapshot, 25, false));

        overlayImage = (ImageView) findViewById(R.id.iv_overlayimage);


        stickerTabLL = (LinearLayout) findViewById(R.id.iv_sticker);
        stickerTabLL.setOnClickListener(this);

        overlayTabLL = (LinearLayout) findViewById(R.id.iv_overlay);
        overlayTabLL.setOnClickListener(this);

        overlayLL = (LinearLayout) findViewById(R.id.ll_overlay);
        hlvOverlay = (HorizontalListView) findViewById(R.id.hlv_overlay);

        textTabLL = (LinearLayout) findViewById(R.id.iv_text);
        textTabLL.setOnClickListener(this);

        blurTabLL = (LinearLayout) findViewById(R.id.iv_blur);
        blurTabLL.setOnClickListener(this);

        blurLL = (LinearLayout) findViewById(R.id.ll_blur);

        ratioTabLL = (LinearLayout) findViewById(R.id.iv_ratio);
        ratioTabLL.setOnClickListener(this);

        ratioLL = (LinearLayout) findViewById(R.id.ll_ration);


        // Fills stickers before the adapter is built on the same list, so list positions and
        // adapter positions match.
        loadStickerIds();

        hlvSticker = (HorizontalListView) findViewById(R.id.hlv_sticker);
        stickerAdapter = new StickerAdapter(this, stickers);
        hlvSticker.setAdapter(stickerAdapter);
        hlvSticker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked position indexes directly into stickers because the adapter was
                // given that list.
                addSticker(stickers.get(i));
            }
        });


        // Creates overlaysList, which must exist before ThemeAdapter receives it below.
        loadOverlays();

        overlayAdapter = new ThemeAdapter(this, overlaysList);
        hlvOverlay.setAdapter(overlayAdapter);
        hlvOverlay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                int drawableId = overlaysList.get(i).getDrawableId();
                // Position 0 (the block entry) means no overlay, so the drawable is cleared. Any
                // other choice sets the drawable and resets the alpha to 30 on the 0–255 ImageView
                // scale, about 12% opacity, even if the overlay seek bar sits elsewhere.
                if (i == 0) {
                    overlayImage.setImageDrawable(null);
                } else {
                    overlayImage.setImageDrawable(getResources().getDrawable(drawableId));
                    overlayImage.setAlpha(30);
                }
            }
        });

        seekOverlay = (SeekBar) findViewById(R.id.seek_overlay);
        seekOverlay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The seek bar's progress is used directly as the ImageView alpha on the 0–255
                // scale.
                overlayImage.setAlpha(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        seekBlur = (SeekBar) findViewById(R.id.seek_blur);
        seekBlur.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Keeps the latest progress so that the blur, which rebuilds a whole bitmap, runs once
            // when the thumb is released rather than on every step.
            public int progressValue;

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                progressValue = i;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The radius is progress plus 10, so progress 0 gives 10 and progress 15 gives 25,
                // the starting blur. The blur always starts from the original snapshot, so
                // repeated changes do not compound.
                blurImage.setImageBitmap(BlurUtil.blur(EditActivity.snapshot, progressValue + 10, false));

            }
        });

        seekRatio = (SeekBar) findViewById(R.id.seek_ratio);
        seekRatio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The same progress becomes a dp margin on all four sides; for example, progress
                // 20 at density 2.0 gives 40 px per side, shrinking the image inside the frame.
                applyMargins(mainImage, i, i, i, i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });



    }


    /**
     * Replaces the view's layout params with new FrameLayout params of MATCH_PARENT width and
     * WRAP_CONTENT height, so other parameters set for the view in its layout file are not carried
     * over.
     */
    private void applyMargins(View v, int left, int top, int right, int bottom) {
        DisplayMetrics metrics = v.getResources().getDisplayMetrics();

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(dpToPx(left, metrics),
                dpToPx(top, metrics),
                dpToPx(right, metrics),
                dpToPx(bottom, metrics));

        v.setLayoutParams(lp);
    }

    private int dpToPx(int dp, DisplayMetrics displayMetrics) {
        // applyDimension multiplies dp by the display density and Math.round takes the nearest
        // pixel; for example, 15 dp at density 1.5 gives 22.5, which rounds to 23.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics));
    }


    /**
     * Adds an image sticker with default layout params on top of mainLayout's children, records it
     * in stickerViews and makes it the active sticker.
     */
    private void addSticker(int drawable) {
        final StickerView sticker = new StickerView(this);
        sticker.setImageResource(drawable);
        sticker.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                // Removes the sticker from both the tracking list and the layout, so the two stay
                // in step.
                stickerViews.remove(sticker);
                mainLayout.removeView(sticker);
            }

            @Override
            public void onEdit(StickerView imageSticker) {

                // Moves edit mode from the previous active sticker to the one the user touched.
                ImageEditActivity.this.imageSticker.setInEdit(false);
                ImageEditActivity.this.imageSticker = imageSticker;
                imageSticker.setInEdit(true);
            }

            @Override
            public void onTop(StickerView imageSticker) {

                // Moves the sticker to the end of stickerViews unless it is already last; for
                // example, [A, B, C] with onTop(A) becomes [B, C, A].
                int topIndex = stickerViews.indexOf(imageSticker);
                if (topIndex != stickerViews.size() - 1) {
                    StickerView topSticker = (StickerView) stickerViews.remove(topIndex);
                    // Adding at index size() is the same as appending.
                    stickerViews.add(stickerViews.size(),
                            topSticker);
                }

            }
        });
        mainLayout.addView(sticker);
        stickerViews.add(sticker);
        setActiveSticker(sticker);
    }

    /**
     * Same steps as selectSticker: the previous active sticker leaves edit mode before the new one
     * enters it.
     */
    private void setActiveSticker(StickerView imageSticker) {
        if (this.imageSticker != null) {
            this.imageSticker.setInEdit(false);
        }
        this.imageSticker = imageSticker;
        this.imageSticker.setInEdit(true);
    }

    @Override
    public void onClick(View view) {
        // The sticker, overlay, blur and ratio tabs toggle their own panel. Tapping an open panel
        // hides it; opening one hides the other three. Save and text hide all four panels first.
        switch (view.getId()) {
            case R.id.iv_blur:
                editDeselector.deselect();
                if (blurLL.getVisibility() == View.VISIBLE) {
                    blurLL.setVisibility(View.GONE);
                } else {
                    blurLL.setVisibility(View.VISIBLE);
                    hlvSticker.setVisibility(View.GONE);
                    overlayLL.setVisibility(View.GONE);
                    ratioLL.setVisibility(View.GONE);
                }
                break;

            case R.id.iv_overlay:
                editDeselector.deselect();
                if (overlayLL.getVisibility() == View.VISIBLE) {
                    overlayLL.setVisibility(View.GONE);
                } else {
                    overlayLL.setVisibility(View.VISIBLE);
                    hlvSticker.setVisibility(View.GONE);
                    blurLL.setVisibility(View.GONE);
                    ratioLL.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_ratio:
                editDeselector.deselect();
                if (ratioLL.getVisibility() == View.VISIBLE) {
                    ratioLL.setVisibility(View.GONE);
                } else {
                    ratioLL.setVisibility(View.VISIBLE);
                    blurLL.setVisibility(View.GONE);
                    hlvSticker.setVisibility(View.GONE);
                    overlayLL.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_save:
                editDeselector.deselect();
                // All panels are hidden and the sticker is deselected before renderView, so the
                // render captures no sticker in edit mode.
                overlayLL.setVisibility(View.GONE);
                hlvSticker.setVisibility(View.GONE);
                blurLL.setVisibility(View.GONE);
                ratioLL.setVisibility(View.GONE);
                previewBitmap = renderView(mainLayout);
                // The saved file path is left in the static savedPath for the preview screen to
                // pick up, null when nothing was saved; the bitmap passed in is returned unchanged.
                previewBitmap = saveBitmapToStorage(previewBitmap);
                if (savedPath != null) {
                    // The request code 1025 is matched in onActivityResult; the preview opens only
                    // when the write succeeded.
                    startActivityForResult(new Intent(this, SavePreviewActivity.class), 1025);
                }
                // Runs whether or not the save succeeded; the ad appears only if it has finished
                // loading.
                showInterstitialIfReady();
                break;


            case R.id.iv_sticker:
                editDeselector.deselect();
                if (hlvSticker.getVisibility() == View.VISIBLE) {
                    hlvSticker.setVisibility(View.GONE);
                } else {
                    hlvSticker.setVisibility(View.VISIBLE);
                    overlayLL.setVisibility(View.GONE);
                    blurLL.setVisibility(View.GONE);
                    ratioLL.setVisibility(View.GONE);
                }
                break;

            case R.id.iv_text:
                editDeselector.deselect();
                overlayLL.setVisibility(View.GONE);
                hlvSticker.setVisibility(View.GONE);
                blurLL.setVisibility(View.GONE);
                ratioLL.setVisibility(View.GONE);
                showTextDialog();
                break;
        }
    }


    /**
     * The list is cleared first so repeated calls don't duplicate entries; the order s1..s20 fixes
     * the picker positions.
     */
    private void loadStickerIds() {
        stickers.clear();
        stickers.add(R.drawable.s1);
        stickers.add(R.drawable.s2);
        stickers.add(R.drawable.s3);
        stickers.add(R.drawable.s4);
        stickers.add(R.drawable.s5);
        stickers.add(R.drawable.s6);
        stickers.add(R.drawable.s7);
        stickers.add(R.drawable.s8);
        stickers.add(R.drawable.s9);
        stickers.add(R.drawable.s10);
        stickers.add(R.drawable.s11);
        stickers.add(R.drawable.s12);
        stickers.add(R.drawable.s13);
        stickers.add(R.drawable.s14);
        stickers.add(R.drawable.s15);
        stickers.add(R.drawable.s16);
        stickers.add(R.drawable.s17);
        stickers.add(R.drawable.s18);
        stickers.add(R.drawable.s19);
        stickers.add(R.drawable.s20);
    }

    /**
     * Builds a new list on every call; entry 0, the block drawable, is the "no overlay" choice
     * handled by the click listener.
     */
    private void loadOverlays() {
        overlaysList = new ArrayList<>();
        overlaysList.add(new ThemeItem(R.drawable.block, R.drawable.block));
        overlaysList.add(new ThemeItem(R.drawable.a1, R.drawable.a1));
        overlaysList.add(new ThemeItem(R.drawable.a2, R.drawable.a2));
        overlaysList.add(new ThemeItem(R.drawable.a3, R.drawable.a3));
        overlaysList.add(new ThemeItem(R.drawable.a4, R.drawable.a4));
        overlaysList.add(new ThemeItem(R.drawable.a5, R.drawable.a5));
        overlaysList.add(new ThemeItem(R.drawable.a6, R.drawable.a6));
        overlaysList.add(new ThemeItem(R.drawable.a7, R.drawable.a7));
        overlaysList.add(new ThemeItem(R.drawable.a8, R.drawable.a8));
        overlaysList.add(new ThemeItem(R.drawable.a9, R.drawable.a9));
        overlaysList.add(new ThemeItem(R.drawable.a10, R.drawable.a10));
        overlaysList.add(new ThemeItem(R.drawable.a11, R.drawable.a11));
        overlaysList.add(new ThemeItem(R.drawable.a12, R.drawable.a12));
        overlaysList.add(new ThemeItem(R.drawable.a13, R.drawable.a13));
        overlaysList.add(new ThemeItem(R.drawable.a14, R.drawable.a14));
        overlaysList.add(new ThemeItem(R.drawable.a15, R.drawable.a15));
        overlaysList.add(new ThemeItem(R.drawable.a16, R.drawable.a16));
        overlaysList.add(new ThemeItem(R.drawable.a17, R.drawable.a17));
        overlaysList.add(new ThemeItem(R.drawable.a18, R.drawable.a18));
        overlaysList.add(new ThemeItem(R.drawable.a19, R.drawable.a19));

    }

    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    private void loadFonts() {
        try {
            // AssetManager.list returns names relative to the "fonts" folder, so the loop below
            // adds the folder prefix that createFromAsset needs. On IOException the previous value
            // stays and, if that is null, no adapter is set.
            fontPaths = getAssets().list("fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (fontPaths != null) {
            for (int i = 0; i < fontPaths.length; i++) {
                fontPaths[i] = "fonts/" + fontPaths[i];
            }
            FontAdapter adapter = new FontAdapter(fontPaths, this);
            pickerList.setAdapter(adapter);
            adapter.setOnFontSelectedListener(new FontAdapter.OnFontSelectedListener() {
                @Override
                public void onFontSelected(View view, String font) {
                    // Empty strings leave the text and color as they are, so only the font
                    // changes.
                    applyTextStyle("", font, "");
                }
            });
        }
    }

    /**
     * Applies each argument only when it is non-empty, so callers pass "" for the properties they
     * want unchanged; the arguments must not be null, since equals is called on each.
     */
    private void applyTextStyle(String color, String font, String text) {


        if (!text.equals("")) {
            autofitTextView.setText(text);
            edText.setText(text);
            textValue = text;
        }


        if (!color.equals("")) {
            // Color.parseColor throws IllegalArgumentException for strings it cannot parse; every
            // palette entry is in #rrggbb form.
            autofitTextView.setTextColor(Color.parseColor(color));
            color_code = color;
        }


        if (!font.equals("")) {

            // font is an asset path produced by loadFonts, such as "fonts/<name>".
            Typeface typeface = Typeface.createFromAsset(getAssets(), font);
            autofitTextView.setTypeface(typeface);
            fontPath = font;
        }
    }

    private void showTextDialog() {
        // A new dialog is built on every open, so text, color, font, shadow and alignment start
        // from the layout's defaults each time.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.text_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        edText = (EditText) dialog.findViewById(R.id.edtext);
        autofitTextView = (AutofitTextView) dialog.findViewById(R.id.afltext);

        // The input field keeps a fixed typeface; only the preview text takes the chosen font.
        edText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
        edText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Mirrors every edit into the preview view that is later captured as the sticker
                // bitmap.
                autofitTextView.setText(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {


            }
        });

        pickerList = (RecyclerView) dialog.findViewById(R.id.rvtext);
        pickerList.setHasFixedSize(true);
        pickerList.setLayoutFrozen(true);

        // A four-column vertical grid shared by the font and color pickers; each button swaps in
        // its own adapter.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);

        pickerList.setLayoutManager(gridLayoutManager);



        ivChangeText = (ImageView) dialog.findViewById(R.id.ivchangetext);
        ivChangeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(edText, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        ivChangeFont = (ImageView) dialog.findViewById(R.id.ivchangefont);
        ivChangeFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                // The font button makes the picker visible; the color button only swaps the
                // adapter, leaving visibility as it is.
                pickerList.setVisibility(View.VISIBLE);
                loadFonts();
            }
        });

        ivChangeColor = (ImageView) dialog.findViewById(R.id.ivchangecolor);
        ivChangeColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                ColorAdapter adapter = new ColorAdapter(colors, ImageEditActivity.this);
                pickerList.setAdapter(adapter);
                adapter.setOnColorSelectedListener(new ColorAdapter.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(View view1, String color) {
                        applyTextStyle(color, "", "");
                    }
                });

            }
        });

        ivCircle = (ImageView) dialog.findViewById(R.id.ivcircle);
        // The tag records the shadow state: 0 means off, 1 means on. The on state adds a white
        // shadow of radius 1.6 offset by 4 px in x and y; radius 0 removes it.
        ivCircle.setTag(0);
        ivCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ivCircle.getTag().equals(0)) {
                    ivCircle.setImageResource(R.drawable.iccirclepressed);
                    ivCircle.setTag(1);
                    autofitTextView.setShadowLayer(1.6f, 4, 4, Color.WHITE);
                } else if (ivCircle.getTag().equals(1)) {
                    ivCircle.setTag(0);
                    ivCircle.setImageResource(R.drawable.iccircle);
                    autofitTextView.setShadowLayer(0, 0, 0, Color.WHITE);
                }

            }
        });

        ivAlign = (ImageView) dialog.findViewById(R.id.ivalign);
        // The tag holds the step the next press takes: 1 sets left, 2 sets right, 3 returns to
        // center, then the cycle repeats from 1.
        ivAlign.setTag(1);
        ivAlign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ivAlign.getTag().equals(1)) {
                    autofitTextView.setGravity(Gravity.LEFT);
                    ivAlign.setImageResource(R.drawable.icalignleft);
                    ivAlign.setTag(2);
                } else if (ivAlign.getTag().equals(2)) {
                    autofitTextView.setGravity(Gravity.RIGHT);
                    ivAlign.setImageResource(R.drawable.icalignright);
                    ivAlign.setTag(3);
                } else if (ivAlign.getTag().equals(3)) {
                    autofitTextView.setGravity(Gravity.CENTER);
                    ivAlign.setImageResource(R.drawable.iccentertextalignment);
                    ivAlign.setTag(1);
                }
            }
        });



        close = (ImageView) dialog.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });

        done = (ImageView) dialog.findViewById(R.id.done);

        // The drawing cache must be enabled before buildDrawingCache can fill it when done is
        // pressed.
        autofitTextView.setDrawingCacheEnabled(true);

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or blank text is rejected here, so the crop below finds visible pixels.
                if (!autofitTextView.getText().toString().trim().isEmpty()) {
                    // The cached bitmap is wrapped in a new ImageView that was never laid out, so
                    // captureView takes its measuring branch and redraws it into a fresh ARGB
                    // bitmap. trimTransparent then crops the empty margins around the glyphs.
                    ImageView imageview = new ImageView(ImageEditActivity.this);

                    autofitTextView.buildDrawingCache();

                    imageview.setImageBitmap(autofitTextView.getDrawingCache());

                    bitmap = captureView(imageview);
                    bitmap = trimTransparent(bitmap);

                    // Disabled only after captureView has drawn the cache into its own bitmap.
                    autofitTextView.setDrawingCacheEnabled(false);


                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                    inputMethodManager.hideSoftInputFromWindow(edText.getWindowToken(), 0);
                    dialog.dismiss();

                    final StickerView textSticker = new StickerView(ImageEditActivity.this);
                    textSticker.setBitmap(bitmap);
                    // Text stickers fill mainLayout and are centered, unlike image stickers, which
                    // are added with default params.
                    FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                    mainLayout.addView(textSticker, textParams);
                    stickerViews.add(textSticker);
                    textSticker.setInEdit(true);
                    // selectSticker takes the previously active sticker out of edit mode and
                    // records this one.
                    selectSticker(textSticker);
                    // The listener has the same delete, edit and bring-to-top behaviour as the one
                    // in addSticker.
                    textSticker.setOperationListener(new StickerView.OperationListener() {
                        @Override
                        public void onDeleteClick() {
                            stickerViews.remove(textSticker);
                            mainLayout.removeView(textSticker);
                        }

                        @Override
                        public void onEdit(StickerView imageSticker) {

                            ImageEditActivity.this.imageSticker.setInEdit(false);
                            ImageEditActivity.this.imageSticker = imageSticker;
                            imageSticker.setInEdit(true);
                        }

                        @Override
                        public void onTop(StickerView imageSticker) {
                            int i = stickerViews.indexOf(imageSticker);
                            if (i != stickerViews.size() - 1) {
                                StickerView topSticker = (StickerView) stickerViews.remove(i);
                                stickerViews.add(stickerViews.size(), topSticker);
                            }
                        }
                    });
                } else {
                    Toast.makeText(ImageEditActivity.this, "Please Add Text...", Toast.LENGTH_SHORT).show();
                }

            }
        });

        dialog.show();
        // After the dialog is shown, its window attributes are copied and widened to MATCH_PARENT
        // in both directions so the dialog fills the screen.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    // Crops the bitmap to the bounds of its non-transparent pixels; null if all are transparent
    Bitmap trimTransparent(Bitmap bmp) {
        int imgHeight = bmp.getHeight();
        int imgWidth = bmp.getWidth();
        int smallX = 0;
        int largeX = 0;
        int smallY = 0;
        int largeY = 0;
        int i, j;


        // The bounds start from impossible values (min at the size, max at -1), so if no pixel is
        // visible largeX stays below smallX and the method returns null.
        smallX = imgWidth;
        smallY = imgHeight;

        largeX = -1;
        largeY = -1;

        // Checks every pixel, width × height getPixel calls. For example, in a 10×4 bitmap whose
        // only visible pixels are (2,1) and (5,2), the bounds end at x 2..5 and y 1..2.
        for (i = 0; i < imgHeight; i++) {
            for (j = 0; j < imgWidth; j++) {
                // getPixel returns packed ARGB; shifting right by 24 and masking with 0xFF
                // extracts the alpha, and any alpha above zero counts as visible.
                if (((bmp.getPixel(j, i) >> 24) & 0xFF) > 0) {
                    if (j < smallX) {
                        smallX = j;
                    }
                    if (j > largeX) {
                        largeX = j;
                    }
                    if (i < smallY) {
                        smallY = i;
                    }
                    if (i > largeY) {
                        largeY = i;
                    }

                }

            }
        }
        if (largeX >= smallX && largeY >= smallY) {
            // The bounds are inclusive, hence the +1; the example above yields a 4×2 crop starting
            // at (2,1).
            return Bitmap.createBitmap(bmp, smallX, smallY, largeX - smallX + 1, largeY
                    - smallY + 1);
        } else {
            return null;
        }
    }

    private void selectSticker(StickerView sticker) {
        if (imageSticker != null) {
            imageSticker.setInEdit(false);
        }
        imageSticker = sticker;
        sticker.setInEdit(true);
    }

    /**
     * A view with no measured height is measured and laid out at the origin with its measured
     * size; an already measured view is drawn at its current width and height. The result is
     * stored in the static viewBitmap and also returned, replacing any bitmap from an earlier
     * call.
     */
    public static Bitmap captureView(View view) {
        if (view.getMeasuredHeight() <= 0) {
            view.measure(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);


            viewBitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
                    view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            viewCanvas = new Canvas(viewBitmap);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.draw(viewCanvas);
        } else {
            viewBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                    Bitmap.Config.ARGB_8888);
            viewCanvas = new Canvas(viewBitmap);
            view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            view.draw(viewCanvas);
        }
        return viewBitmap;
    }

    private Bitmap renderView(View view) {
        // The view must already be laid out, because Bitmap.createBitmap throws
        // IllegalArgumentException for a zero width or height. draw then paints the whole
        // hierarchy, stickers and image layers included.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    private Bitmap saveBitmapToStorage(Bitmap bitmap) {

        // The app folder under the external storage root is created, with any missing parents,
        // when absent.
        File folderDir = Environment.getExternalStorageDirectory();
        File imageFile = null;
        String fileName;
        File appFolder = new File(folderDir.getAbsolutePath() + "/" + ViewUtils.appName);
        if (!appFolder.exists()) {
            appFolder.mkdirs();

        }

        String formate = "yyyyMMdd_HHmmss";

        SimpleDateFormat simpleDateFormate = new SimpleDateFormat(formate);
        // The name comes from the current time down to the second, so two saves within the same
        // second produce the same name, and FileOutputStream overwrites the earlier file.
        fileName = simpleDateFormate.format(new Date()) + ".jpeg";
        imageFile = new File(appFolder, fileName);


        imageFile.renameTo(imageFile);
        String fileUri = "file://" + folderDir.getAbsolutePath() + "/" + ViewUtils.appName + "/" + fileName;
        savedPath = folderDir.getAbsolutePath() + "/" + ViewUtils.appName + "/" + fileName;
        Log.d("cache uri=", fileUri);


        // try-with-resources closes the stream on both success and failure; any exception resets
        // savedPath below.
        try (OutputStream outputStream = new FileOutputStream(imageFile)) {
            // Quality 100 is the maximum JPEG quality; JPEG stores no alpha channel.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            // Asks the media scanner to index the new file so gallery apps can list it.
            sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(imageFile)));
        } catch (Exception e) {
            e.printStackTrace();
            // Nothing was saved, so no preview is opened.
            savedPath = null;
            Toast.makeText(this, "Image not saved", Toast.LENGTH_SHORT).show();
        }
        return bitmap;
    }

    @Override
    public void onBackPressed() {
        // Only the sticker and overlay panels are checked; if either is visible, the first back
        // press hides both and stays on this screen.
        if (hlvSticker.getVisibility() == View.VISIBLE || overlayLL.getVisibility() == View.VISIBLE) {
            hlvSticker.setVisibility(View.GONE);
            overlayLL.setVisibility(View.GONE);

        } else {
            super.onBackPressed();
        }
    }


    @Override

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case 1025:
                // Only an OK result from the preview screen is passed back to the caller and
                // closes this editor; any other result leaves it open for more edits.
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();

                }


        }
    }


    /**
     * The ad unit id is read from the secure key store under "admob_inter" and passed through
     * AppUtils before it is used.
     */
    private InterstitialAd createInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(AppUtils.getPreference(this,
                SecureEnvironment.getString("admob_inter")));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                // Starts a new load after each close so a fresh ad can be ready for the next save.
                loadInterstitialAd();
            }
        });
        return interstitialAd;
    }


    private void loadInterstitialAd() {
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private void showInterstitialIfReady() {
        // Shows the ad only when AppUtils.approved is set and a load has completed; otherwise
        // nothing happens.
        if (AppUtils.approved && mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }


}
