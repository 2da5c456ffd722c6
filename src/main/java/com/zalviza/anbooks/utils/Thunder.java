/*
 * Downloads files in two ways. Download streams a URL with OkHttp into external storage on
 * OkHttp's background thread and reports progress, completion or failure as messages to the given
 * handler. DownloadBySystem hands the URL to the system DownloadManager and reports nothing back.
 * In Download the name is the caller's fileName or, when that is empty, one taken from
 * Content-Disposition, and it must resolve inside the storage root before anything is written; a
 * null handler silences all messages.
 */
package com.zalviza.anbooks.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.zalviza.anbooks.MESSAGES;
import com.tencent.smtt.sdk.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Thunder {
    public static void Download(String url, final Handler handler, final String fileName ) {
        Request request= new Request.Builder()
                .url(url)
                .build();
        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if(handler != null) handler.sendEmptyMessage(MESSAGES.MSG_DOWNLOAD_FAIL);
            }

            private String getFileName(String contentDisposition) {
                if (contentDisposition != null) {
                    // 取到类似 attachment; filename=test.pdf，需要分割处理
                    String[] contentDispositions = contentDisposition.split(";");
                    String temp = "";
                    for (int i = 0; i < contentDispositions.length; i++) {
                        temp = contentDispositions[i].trim();
                        if (temp.startsWith("filename=")) {
                            // Everything after filename= is returned as is, so a quoted value
                            // keeps its quotes.
                            return temp.substring("filename=".length());
                        }
                    }
                    // no filename part: the last trimmed part is used
                    return temp;
                }else{
                    DateTime now = DateTime.Now();
                    // With no header at all, the name is the current time in milliseconds followed
                    // by .unknow.
                    return now.getMsTime()+".unknow";
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only an exact 200 counts as success; any other code, 206 included, closes the
                // response and reports failure.
                if(response.code() != 200){
                    response.close();
                    if(handler != null) handler.sendEmptyMessage(MESSAGES.MSG_DOWNLOAD_FAIL);
                    return;
                }
                InputStream is = null;
                byte[] buf = new byte[10240]; // 10K
                int len = 0;
                FileOutputStream fos = null;
                // 储存下载文件的目录
                String savePath = Environment.getExternalStorageDirectory().getPath();
                try {
                    is = response.body().byteStream();
                    // contentLength is -1 when the size is unknown; the total > 0 check below then
                    // skips all progress messages.
                    long total = response.body().contentLength();

                    String fn = fileName;
                    if(fn.length()== 0){
                        String contentDisposition = response.header("Content-Disposition");
                        fn = getFileName(contentDisposition);
                    }
                    File file = new File(savePath, fn);
                    // Comparing canonical paths with a trailing separator rejects names like ../x,
                    // or a sibling directory sharing the root's prefix; the IOException is caught
                    // below and reported as a failure.
                    String basePath = new File(savePath).getCanonicalPath() + File.separator;
                    if(!file.getCanonicalPath().startsWith(basePath)){
                        throw new IOException("invalid file name: " + fn);
                    }
                    if(file.exists()) file.delete();
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    int progress = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        if(total > 0){
                            // Percentage of bytes so far, e.g. 512 of 1024 bytes gives 50.
                            int p =  (int) (sum * 1.0f / total * 100);
                            // A message goes out only when the percentage is a nonzero multiple of
                            // 20 that differs from the last one sent, so at most 20, 40, 60, 80
                            // and 100; a value stepped over between two reads is not sent.
                            if(p % 20 == 0 && progress != p){
                                progress = p;
                                if(handler != null){
                                    Message m = new Message();
                                    m.what= MESSAGES.MSG_DOWNLOAD_PROGRESS;
                                    m.obj=p;
                                    handler.sendMessage(m);
                                }
                            }
                        }
                    }
                    fos.flush();
                    if(handler != null){
                        Message msg = new Message();
                        msg.what = MESSAGES.MSG_DOWNLOAD_FINISH;
                        // The finish message carries the full path of the saved file as a String.
                        msg.obj = savePath + "/" + fn;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                   // Any exception, including a failed path check above, becomes a single failure
                   // message.
                   if(handler != null) handler.sendEmptyMessage(MESSAGES.MSG_DOWNLOAD_FAIL);
                } finally {
                    // Streams are closed separately, so a failure closing one does not skip the
                    // other.
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
    }

    public static void DownloadBySystem(Context context, String url, String contentDisposition, String mimeType){
        // The system service performs the download and shows its own completion notification; no
        // handler is told of progress or the result.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setAllowedOverMetered(true);
        request.setVisibleInDownloadsUi(true);
        request.setAllowedOverRoaming(true);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        // The saved name is guessed from the URL, Content-Disposition and MIME type, and the file
        // goes to the public Downloads directory.
        String filename = URLUtil.guessFileName(url, contentDisposition, mimeType);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);
    }
}
