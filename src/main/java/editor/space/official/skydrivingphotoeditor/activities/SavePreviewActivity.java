package editor.space.official.skydrivingphotoeditor.activities;

import android.support.v7.app.AppCompatActivity;

public class SavePreviewActivity extends AppCompatActivity {
}
