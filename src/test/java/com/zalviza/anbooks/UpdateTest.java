/*
 * Drives BrowserActivity's update flow and Thunder downloads against a MockWebServer on a fixed
 * local port. Each test queues answers in the order the app asks: first the version text for the
 * check, then the APK response once the download button is clicked. waitFor alternates real
 * sleeps, which let HTTP worker threads finish, with main-looper idling, which delivers the
 * messages they post.
 */
package com.zalviza.anbooks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.yanzhenjie.permission.PermissionActivity;
import com.zalviza.anbooks.utils.Thunder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** The server is the one that anbooks.host names for the test JVM (pom.xml). */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * These are both storage permissions. Granting them skips the permission screen, and leaving
     * them out makes the download ask first.
     */
    private static final String[] STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private final MockWebServer server = new MockWebServer();

    @Before
    public void startServer() throws Exception {
        // Binds the same fixed address each time, so every test gets a fresh server on the port
        // the previous one released in stopServer.
        server.start(InetAddress.getByName("127.0.0.1"), 18765);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 50 rounds of 100 ms, about five seconds. A timeout returns quietly and leaves
        // the following assertion to fail.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    private BrowserActivity browser(String serverVersion) {
        // Queued before the activity is built, because onCreate starts the version check at once.
        server.enqueue(new MockResponse().setBody(serverVersion));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(HttpConfig.getHomeUrl()));
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
    }

    private BrowserActivity clickDownload(MockResponse apk) throws InterruptedException {
        BrowserActivity browser = browser("v2");
        // Waits for the update dialog, then queues the APK answer before clicking so the download
        // request finds it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        server.enqueue(apk);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return browser;
    }

    private void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyNewerVersionShowsDialog() throws Exception {
        browser("v1");
        // takeRequest blocks until the version check reaches the server, proving v1 was still
        // asked for.
        assertEquals("/main/newapp.html", server.takeRequest().getPath());
        browser("v2\n"); // a page may end in a newline
        waitFor(() -> !ShadowDialog.getShownDialogs().isEmpty());
        // The condition is always false, so this spends the full five seconds before the dialogs
        // are counted.
        waitFor(() -> false); // a late answer to the v1 check would show a second dialog
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本，请下载更新。", shadowOf(dialog).getMessage());
    }

    @Test
    public void grantedDownloadSavesApkAndStartsInstall() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        BrowserActivity browser = clickDownload(new MockResponse().setBody("apk bytes"));
        // The install intent arrives only after the APK is written and MSG_DOWNLOAD_FINISH is
        // handled.
        waitFor(() -> shadowOf(browser).peekNextStartedActivity() != null);
        Intent install = shadowOf(browser).getNextStartedActivity();
        File apk = new File(Environment.getExternalStorageDirectory(), "new.apk");
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("apk bytes", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
        // Consumes the version-check request so the next one taken is the APK download.
        server.takeRequest();
        assertEquals("/Uploads/software/android/new.apk", server.takeRequest().getPath());
    }

    @Test
    public void deniedPermissionsToast() throws Exception {
        BrowserActivity browser = clickDownload(new MockResponse());
        waitFor(() -> shadowOf(browser).peekNextStartedActivity() != null);
        Intent ask = shadowOf(browser).getNextStartedActivity();
        // Plays the permission screen the download started, then answers its request with both
        // permissions denied.
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(code, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        waitForToast("没有权限，无法保存");
    }

    @Test
    public void missingApkToastsFailure() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // A 404 for the APK must end in the failure toast rather than an install.
        clickDownload(new MockResponse().setResponseCode(404));
        waitForToast("下载失败");
    }

    @Test
    public void thunderNamesFileFromHeaderAndKeepsItInFolder() throws Exception {
        List<String> got = new ArrayList<>();
        // Records each message as its what code and obj, so a failure with no path shows as null.
        Handler handler = new Handler(Looper.getMainLooper(), msg -> got.add(msg.what + " " + msg.obj));
        server.enqueue(new MockResponse().setHeader("Content-Disposition", "attachment; filename=book.txt"));
        // The first call expects the file named from the Content-Disposition header, placed in
        // external storage.
        Thunder.Download(server.url("/book").toString(), handler, "");
        waitFor(() -> !got.isEmpty());
        File book = new File(Environment.getExternalStorageDirectory(), "book.txt");
        assertEquals(Arrays.asList(MESSAGES.MSG_DOWNLOAD_FINISH + " " + book), got);

        got.clear();
        server.enqueue(new MockResponse().setBody("x"));
        // A name that climbs out of the folder with .. must end in MSG_DOWNLOAD_FAIL.
        Thunder.Download(server.url("/x").toString(), handler, "../x");
        waitFor(() -> !got.isEmpty());
        assertEquals(Arrays.asList(MESSAGES.MSG_DOWNLOAD_FAIL + " null"), got);
    }
}
