/*
 * Loads the picture at the static savedPath into the preview and offers three actions. Back closes
 * this screen without a result. Share sends the file to another app through a content URI. Done
 * returns RESULT_OK to the screen that started this one.
 */
package editor.space.official.skydrivingphotoeditor.activities;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import editor.space.official.skydrivingphotoeditor.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the picture the decorate screen saved at ImageEditActivity.savedPath.
 */
public class SavePreviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_preview);
        try {
            // A missing or unreadable file is only logged, which leaves the preview empty.
            InputStream in = new FileInputStream(ImageEditActivity.savedPath);
            ((ImageView) findViewById(R.id.iv_preview)).setImageBitmap(BitmapFactory.decodeStream(in));
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing without setResult returns RESULT_CANCELED, so the calling screen stays
                // open.
                finish();
            }
        });
        ((ImageView) findViewById(R.id.iv_share)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The authority must match the FileProvider declared for the app, and the file
                // must lie in a path that provider exposes; otherwise getUriForFile throws
                // IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(SavePreviewActivity.this,
                        "editor.space.official.skydrivingphotoeditor.provider", new File(ImageEditActivity.savedPath));
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, uri);
                // Lets the chosen app read the content URI without a storage permission of its
                // own.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, "Share Image using"));
            }
        });
        ((ImageView) findViewById(R.id.iv_done)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the decorate screen and every screen after the welcome screen.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
