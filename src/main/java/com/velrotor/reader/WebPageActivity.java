package com.velrotor.reader;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velrotor.reader.utilities.Compatibility;

/**
 * Shows the web page in the extra "com.velrotor.reader.link"; links open in the same view.
 */
public class WebPageActivity extends Activity {

    public static final String LINK = "com.velrotor.reader.link";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        String link = getIntent().getStringExtra(LINK);
        if (link != null) {
            webView.loadUrl(link);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Compatibility.get().resumeWebView(webView);
    }

    @Override
    protected void onPause() {
        Compatibility.get().pauseWebView(webView);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
