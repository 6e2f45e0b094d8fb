/*
 * Shows the server's privacy page inside a WebView under a toolbar, whose up arrow acts as the
 * back key.
 */
package com.normevik.nashamuktbharatabhiyaan.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.normevik.nashamuktbharatabhiyaan.R;
import com.normevik.nashamuktbharatabhiyaan.utils.Constants;

/**
 * Shows the privacy policy page that the server serves.
 */
public class PrivacyPolicyScreen extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_policy_screen);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Needs setSupportActionBar first, or getSupportActionBar has no bar to return; the up
        // arrow shown here comes back as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        WebView webView1 = findViewById(R.id.webView1);
        // Links open inside this screen rather than in a browser.
        webView1.setWebViewClient(new WebViewClient());
        // BASE_URL already ends in "/", so the page name is appended with no separator.
        webView1.loadUrl(Constants.BASE_URL + "privacypolicy");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
