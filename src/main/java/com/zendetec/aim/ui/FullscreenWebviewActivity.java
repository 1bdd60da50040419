/*
 * Reads the launching intent once in onCreate and loads its HTML extra if present, otherwise its
 * URL extra. Links clicked inside the page stay in the same WebView.
 */
package com.zendetec.aim.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zendetec.aim.R;

/**
 * Full screen WebView that shows the HTML or URL passed in the intent.
 */
public class FullscreenWebviewActivity extends Activity {
    private WebView mWebView;
    public static final String INTENT_URL_KEY = "INTENT_URL_KEY";
    public static final String INTENT_HTML_KEY = "INTENT_HTML_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_webview);

        mWebView = (WebView) findViewById(R.id.web_view);
        // Loading the URL here and returning true keeps navigation inside this WebView instead of
        // passing links to another app.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });


        // HTML wins when both extras are set, and only HTML content runs with JavaScript enabled;
        // with neither extra, the view stays blank.
        if (getIntent().getStringExtra(INTENT_HTML_KEY) != null) {
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.loadDataWithBaseURL("", getIntent().getStringExtra(INTENT_HTML_KEY), "text/html", "UTF-8", "");
        } else if (getIntent().getStringExtra(INTENT_URL_KEY) != null) {
            mWebView.loadUrl(getIntent().getStringExtra(INTENT_URL_KEY));
        }

    }
}
