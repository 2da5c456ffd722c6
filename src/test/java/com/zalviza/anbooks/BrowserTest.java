/*
 * Robolectric checks of BrowserActivity: the splash hands over the home URL, the intent's URL is
 * loaded, and a page download becomes a DownloadManager request. Each check looks through the X5
 * wrapper to the system WebView, so Robolectric's WebView shadow can report what happened.
 */
package com.zalviza.anbooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    /**
     * The shadow only records loadUrl calls, so nothing has to answer at this address.
     */
    private static final String PAGE = "http://127.0.0.1:1/m/main/index.html";

    static WebView systemWebView(BrowserActivity browser) {
        ViewGroup content = browser.findViewById(android.R.id.content);
        // Child 0 of the content frame is the view BrowserActivity set with setContentView. The
        // cast holds only while getView() returns the system WebView.
        return (WebView) ((com.tencent.smtt.sdk.WebView) content.getChildAt(0)).getView();
    }

    private BrowserActivity browser() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE));
        // setup() runs onCreate through onResume, so the page load and the Upgrade call have
        // already happened.
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
    }

    @Test
    public void splashOpensBrowserOnHomeUrl() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advances the main looper two seconds so the splash's delayed start fires before it is
        // read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(HttpConfig.getHomeUrl(), started.getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void browserLoadsIntentUrl() {
        assertEquals(PAGE, shadowOf(systemWebView(browser())).getLastLoadedUrl());
    }

    @Test
    public void pageDownloadGoesToDownloadManager() {
        BrowserActivity browser = browser();
        String url = "http://127.0.0.1:1/files/get?id=7";
        shadowOf(systemWebView(browser)).getDownloadListener()
                .onDownloadStart(url, "", "attachment; filename=book.pdf", "application/pdf", 10);
        DownloadManager manager = (DownloadManager) browser.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(0));
        assertEquals(url, request.getUri().toString());
        assertTrue(request.getDestination().getPath().endsWith(Environment.DIRECTORY_DOWNLOADS + "/book.pdf"));
    }
}
