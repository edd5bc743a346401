package editor.space.official.skydrivingphotoeditor.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import editor.space.official.skydrivingphotoeditor.R;

import unnamed.AppUtils;

/**
 * Shows the privacy policy page the remote config named.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        WebView webView = (WebView) findViewById(R.id.webview);
        // Redirects stay in this view instead of leaving for the browser.
        webView.setWebViewClient(new WebViewClient());
        // The URL is the privacy entry of the last app_data read. The field starts out null.
        webView.loadUrl(AppUtils.privacyUrl);
    }
}
