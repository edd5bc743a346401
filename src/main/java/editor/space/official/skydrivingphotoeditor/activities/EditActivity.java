package editor.space.official.skydrivingphotoeditor.activities;

import android.support.v7.app.AppCompatActivity;

public class EditActivity extends AppCompatActivity {

    public static android.graphics.Bitmap snapshot;
}
