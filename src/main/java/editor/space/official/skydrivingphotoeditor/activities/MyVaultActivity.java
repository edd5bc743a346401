/*
 * Lists every entry in the app folder on external storage, sorted by modification time with the
 * newest first, and gives their absolute paths to the vault adapter. An empty or missing folder
 * shows a toast over an empty list.
 */
package editor.space.official.skydrivingphotoeditor.activities;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.Toast;

import editor.space.official.skydrivingphotoeditor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import unnamed.VaultImageAdapter;
import unnamed.ViewUtils;

/**
 * Lists the pictures the decorate screen saved in external storage's app folder, newest first.
 */
public class MyVaultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_vault);

        ArrayList<String> paths = new ArrayList<>();
        // listFiles returns null when the folder does not exist or cannot be read, and the check
        // below treats that as no pictures.
        File[] files = new File(Environment.getExternalStorageDirectory(), ViewUtils.appName).listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // The arguments are swapped so the order is newest first: a file modified at
                    // 200 sorts before one modified at 100.
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File file : files) {
                paths.add(file.getAbsolutePath());
            }
        }
        if (paths.size() == 0) {
            Toast.makeText(this, "No Image Found..", Toast.LENGTH_LONG).show();
        }
        ListView listView = (ListView) findViewById(R.id.lv_vault);
        listView.setAdapter(new VaultImageAdapter(this, paths));
    }
}
