/*
 * Checks the server for a newer app version and, when asked, offers to download it. initHttp
 * stores the context and handler and starts a thread that fetches the version page and sends
 * MSG_NEW_VERSION to the handler if the server's number exceeds the installed version code.
 * AlertNewVersion then shows a dialog using that same context and handler, so initHttp must run
 * first.
 */
package com.zalviza.anbooks.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.Toast;

import com.zalviza.anbooks.HttpConfig;
import com.zalviza.anbooks.MESSAGES;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.IOException;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Upgrade  {

    private static Upgrade instance = null;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Lazy singleton; state from the last initHttp call is shared by every caller.
     */
    public static Upgrade getInstance(){
        if(instance == null) instance = new Upgrade();
        return instance;
    }
    private Thread httpThread = null;
    private Context context = null;
    private Handler handler = null;
    public void initHttp(Context context, Handler handler){
        this.context = context;
        this.handler = handler;
        httpThread  = new Thread(){
            @Override
            public void run() {
                super.run();
                OkHttpClient client = new OkHttpClient();
                Request req = new Request.Builder().url(HttpConfig.getNewSoftVersion()).build();
                Response rep;
                try {
                    rep = client.newCall(req).execute();
                    String html = rep.body().string();
                    int versionCode = Package.getVersionCode(Upgrade.this.context);
                    // The first character of the body is dropped and the rest parsed, so a body of
                    // x25 gives 25.
                    int newVersionCode = Integer.parseInt(html.substring(1).trim());
                    // Equal or lower versions, network errors and unparsable numbers all end
                    // silently, with no message sent.
                    if(newVersionCode > versionCode)
                        Upgrade.this.handler.sendEmptyMessage(MESSAGES.MSG_NEW_VERSION);
                } catch (IOException | NumberFormatException e) {
                }
            }
        };
        httpThread.start();
    }

    public void AlertNewVersion(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle("示例应用");
        dialog.setPositiveButton("下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Storage permissions are requested at click time; the download starts only once
                // they are granted.
                AndPermission.with(context)
                        .permission("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
                        .onGranted(new Action() {
                            @Override
                            public void onAction(List<String> permissions) {
                                // The download reports to the same handler, so its progress,
                                // finish and fail messages reach whoever received MSG_NEW_VERSION,
                                // and the file is saved as new.apk in external storage.
                                Thunder.Download(HttpConfig.getSoftUrl(), handler, "new.apk");
                            }
                        }).onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        Toast.makeText(context, "没有权限，无法保存", Toast.LENGTH_LONG).show();
                    }
                }).start();
            }
        });
        // A null listener just closes the dialog.
        dialog.setNegativeButton("取消", null);
        dialog.setMessage("发现新版本，请下载更新。");
        dialog.create().show();
    }

}
