/*
 * Asks for one runtime permission. When Android reports that a rationale should be shown, the
 * given text is displayed in a dialog first. The answer arrives in onRequestPermissionsResult with
 * requestCode.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

/**
 * Base screen that asks for a runtime permission, explaining why first when Android says so.
 */
public class BaseActivity extends AppCompatActivity {

    protected void requestPermission(final String permission, String rationale, final int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            new AlertDialog.Builder(this)
                    .setMessage(rationale)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The request is made only after the user taps OK; the dialog has no
                            // other button.
                            ActivityCompat.requestPermissions(BaseActivity.this, new String[]{permission}, requestCode);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }
}
