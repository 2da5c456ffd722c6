/*
 * Shows the page named by the starting intent's data in a full-screen Tencent X5 WebView and
 * passes page downloads to Thunder.DownloadBySystem. onCreate then gives Upgrade a Handler made on
 * the main looper. Upgrade answers with messages that handleMessage turns into a new-version
 * dialog, progress or failure toasts, or an install intent for the saved APK.
 */
package com.zalviza.anbooks;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.Toast;

import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.zalviza.anbooks.utils.Thunder;
import com.zalviza.anbooks.utils.Upgrade;

import java.io.File;

public class BrowserActivity extends Activity implements Handler.Callback {
    private WebView webView;
    private Handler handler = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //设置无标题

        webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient()); //链接在本页打开
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The header and MIME type go along so the saved file can be named from
                // Content-Disposition.
                Thunder.DownloadBySystem(BrowserActivity.this, url, contentDisposition, mimetype);
            }
        });
        webView.loadUrl(getIntent().getDataString());
        handler = new Handler(this);
        Upgrade.getInstance().initHttp(this, handler);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            case MESSAGES.MSG_NEW_VERSION:
                Upgrade.getInstance().AlertNewVersion();
                break;
            case MESSAGES.MSG_DOWNLOAD_PROGRESS:
                Toast.makeText(this, "已下载 " + msg.obj + "%", Toast.LENGTH_SHORT).show();
                break;
            case MESSAGES.MSG_DOWNLOAD_FINISH:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // msg.obj must hold the APK path as a String, or the cast throws.
                intent.setDataAndType(Uri.fromFile(new File((String) msg.obj)), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent); //安装新版本
                break;
            case MESSAGES.MSG_DOWNLOAD_FAIL:
                Toast.makeText(this, "下载失败", Toast.LENGTH_LONG).show();
                break;
        }
        // Returning false also lets Handler.handleMessage run, which a plain Handler leaves empty.
        return false;
    }
}
