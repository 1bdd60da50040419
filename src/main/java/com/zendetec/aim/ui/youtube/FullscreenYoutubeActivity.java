/*
 * Plays a video full screen. It reads a video id from the intent and closes at once when there is
 * none; otherwise it records the intent's analytics action and loads that video's embed page, with
 * autoplay, in a WebView.
 */
package com.zendetec.aim.ui.youtube;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.zendetec.aim.R;
import com.zendetec.aim.analytics.Analytics;

/**
 * Plays the how-to video whose id comes in the intent, full screen, in the video's embed page.
 */
public class FullscreenYoutubeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String videoID = getIntent().getStringExtra("YOUTUBE_ID_EXTRA_KEY");
        // Muscles without a video have no id.
        if (videoID == null) {
            finish();
            return;
        }
        Analytics.track(getIntent().getStringExtra("ANALYTICS_ACTION_KEY"));

        setContentView(R.layout.activity_fullscreen_webview);
        WebView webView = (WebView) findViewById(R.id.web_view);
        // The embed page's player runs on JavaScript and does not work with it off.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://www.youtube.com/embed/" + videoID + "?autoplay=1");
    }
}
