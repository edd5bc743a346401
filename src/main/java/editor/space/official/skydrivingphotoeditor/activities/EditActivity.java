/*
 * Shows a picture read from the intent's content URI and sends it on to one of two screens. The
 * eraser is handed the picture through EraseActivity.sourceBitmap and returns its result through
 * the same field. The decorate screen is started after the picture is put in the static snapshot.
 * Results come back in onActivityResult by request code: 1026 for erase and 1025 for decorate; any
 * result other than RESULT_OK leaves this screen as it was.
 */
package editor.space.official.skydrivingphotoeditor.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import editor.space.official.skydrivingphotoeditor.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the saved cut-out; it can be erased again or passed on to the decorate screen.
 */
public class EditActivity extends AppCompatActivity {

    /**
     * Static, so the picture outlives this instance; it is set only just before the decorate
     * screen starts.
     */
    public static Bitmap snapshot;
    private ImageView editImage;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        editImage = (ImageView) findViewById(R.id.iv_edit);
        try {
            // If the URI cannot be opened or read, the IOException is only logged and bitmap stays
            // null, so the view shows nothing and both buttons pass null on.
            InputStream in = getContentResolver().openInputStream(getIntent().getData());
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        editImage.setImageBitmap(bitmap);

        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_erase)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The eraser works on sourceBitmap and hands the result back in it.
                EraseActivity.sourceBitmap = bitmap;
                startActivityForResult(new Intent(EditActivity.this, EraseActivity.class).putExtra("fromEdit", true), 1026);
            }
        });
        ((TextView) findViewById(R.id.tv_next)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snapshot = bitmap;
                startActivityForResult(new Intent(EditActivity.this, ImageEditActivity.class), 1025);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled erase keeps the current picture, because sourceBitmap is read back only on
        // RESULT_OK.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 1026) {
            bitmap = EraseActivity.sourceBitmap;
            editImage.setImageBitmap(bitmap);
        } else if (requestCode == 1025) {
            // The decorate screen saved and the preview was closed: the whole chain closes.
            setResult(RESULT_OK);
            finish();
        }
    }
}
