/*
 * Runs the app the way a user would see it. The splash starts, its intent builds BrowserActivity,
 * time passes, and the resulting URL, dialog text and toast are printed, never asserted.
 */
package com.zalviza.anbooks;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The start, not a test: Robolectric hosts the app as a phone would; run with -Dtest=Launch. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two seconds of looper time let the splash start BrowserActivity, which BrowserTest also
        // relies on.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent intent = shadowOf(main).getNextStartedActivity();
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        // Thirty rounds of real sleep plus looper idling, about three seconds, let the update
        // check finish and show its result.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // This is null when no dialog appeared, and the print handles that.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("activity: " + browser.getClass().getSimpleName());
        System.out.println("url: " + BrowserTest.systemWebView(browser).getUrl());
        System.out.println("dialog: " + (dialog == null ? null : shadowOf(dialog).getMessage()));
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }
}
