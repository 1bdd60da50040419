/*
 * Opens the tips, video and web-view screens with given intents and checks what their web views
 * load. The Robolectric shadows record the last URL and the last data loaded with a base URL, so
 * each screen is set up fully and then inspected.
 */
package com.zendetec.aim.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.zendetec.aim.R;
import com.zendetec.aim.data.HowToVideoYoutubeIDs;
import com.zendetec.aim.ui.remote_control.RCMeasureTipsActivity;
import com.zendetec.aim.ui.youtube.FullscreenYoutubeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {

    @Test
    public void tipsVideoAndWebPageShowWhatTheyAreGiven() {
        assertFalse(Robolectric.setupActivity(RCMeasureTipsActivity.class).isFinishing());

        // The video id is looked up for a male biceps and passed as an extra; the screen must load
        // the embed page for that id with autoplay on.
        Intent video = new Intent(RuntimeEnvironment.getApplication(), FullscreenYoutubeActivity.class)
                .putExtra("YOUTUBE_ID_EXTRA_KEY", HowToVideoYoutubeIDs.getMaleID("biceps"))
                .putExtra("ANALYTICS_ACTION_KEY", "biceps");
        assertEquals("https://www.youtube.com/embed/QMgzYXwbOM4?autoplay=1", loaded(open(FullscreenYoutubeActivity.class, video)));
        // A muscle without a video has no id, and the screen closes.
        assertTrue(open(FullscreenYoutubeActivity.class, new Intent()).isFinishing());

        Intent page = new Intent().putExtra(FullscreenWebviewActivity.INTENT_URL_KEY, "http://127.0.0.1:8080/terms");
        assertEquals("http://127.0.0.1:8080/terms", loaded(open(FullscreenWebviewActivity.class, page)));
        // When both HTML and a URL are given, the HTML is what gets loaded, as data with a base
        // URL, and JavaScript is turned on.
        Intent html = new Intent().putExtra(FullscreenWebviewActivity.INTENT_HTML_KEY, "<p>Hello</p>")
                .putExtra(FullscreenWebviewActivity.INTENT_URL_KEY, "http://127.0.0.1:8080/terms");
        WebView web = (WebView) open(FullscreenWebviewActivity.class, html).findViewById(R.id.web_view);
        assertEquals("<p>Hello</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }

    /**
     * setup runs create, start and resume, so the screen has loaded its content before it is read.
     */
    private static Activity open(Class<? extends Activity> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Reads the last URL Robolectric recorded for the screen's web_view.
     */
    private static String loaded(Activity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.web_view)).getLastLoadedUrl();
    }
}
