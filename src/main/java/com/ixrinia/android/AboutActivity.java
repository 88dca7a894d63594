/*
 * Displays HTML passed in the launching intent's "value" extra in a visible web view and titles
 * the toolbar with the intent's "type" extra, which getToolbarTitle also keeps in the type field.
 */
package com.ixrinia.android;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ixrinia.android.custom.MyActivity;

public class AboutActivity extends MyActivity {

    WebView webView;
    String type;

    @Override
    protected String getToolbarTitle() {
        type = getIntent().getStringExtra("type");
        return type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String content = getIntent().getStringExtra("value");
        webView = findViewById(R.id.about_webview);
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.scrollTo(0, 0);
        // With a null base URL the HTML has no origin for relative links to resolve against; the
        // string is read as UTF-8 text/html.
        webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
    }

    @Override
    public void onPermissionsGranted(int requestCode) {

    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_about;
    }

    @Override
    protected boolean hideToolbar() {
        return false;
    }
}
