package com.zalviza.anbooks;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.zalviza.anbooks.utils.Thunder;

public class BrowserActivity extends Activity {
    private WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //设置无标题

        webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient()); //链接在本页打开
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Thunder.DownloadBySystem(BrowserActivity.this, url, contentDisposition, mimetype);
            }
        });
        webView.loadUrl(getIntent().getDataString());
    }
}
