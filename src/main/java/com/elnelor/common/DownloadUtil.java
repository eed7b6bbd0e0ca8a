/*
 * Downloads one URL with OkHttp and streams the body into saveDir, named after the last path
 * segment of the URL, reporting through OnDownloadListener. download returns as soon as the call
 * is queued; the listener callbacks run later on OkHttp's threads, not on the caller's. filename,
 * saveDir and url record the latest request and are overwritten by each call to download.
 */
package com.elnelor.common;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtil {

    public String filename;//文件名
    public String saveDir;//文件保存目录
    public String url;//要下载的文件完整路径
    /**
     * One client is reused for every download made by this instance.
     */
    private final OkHttpClient okHttpClient;

    public DownloadUtil() {
        okHttpClient = new OkHttpClient();
    }

    /**
     * @param url 待下载的URL地址
     * @param saveDir 下载文件的保存路径
     * @param listener 下载监听
     */
    public void download(final String url, final String saveDir, final OnDownloadListener listener) {
        this.url = url;
        this.saveDir = saveDir;
        filename = getNameFromUrl( url );
        Request request = new Request.Builder().url(url).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Only transport failures land here. HTTP error responses reach onResponse, which
                // reports them as failures too.
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An HTTP error status is a failure: its body is not saved as the file.
                if (!response.isSuccessful()) {
                    response.close();
                    listener.onDownloadFailed();
                    return;
                }
                InputStream is = null;
                // The body is copied in 2 KB chunks.
                byte[] buf = new byte[2048];
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    // contentLength is -1 when the server sends no length.
                    long total = response.body().contentLength();

                    // The name is taken from the url parameter again rather than the filename
                    // field, so a later download on the same instance cannot change where this one
                    // writes.
                    File file = new File(saveDir, getNameFromUrl( url ));
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    int len = 0;

                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Computed in float and truncated; for example, sum 1024 of total 4096
                        // gives 25.
                        int progress = (int) (sum * 1.0f / total * 100);
                        // 下载中设置下载进度; without a content length there is no percentage
                        if (total > 0) listener.onDownloading(progress);
                    }

                    // Success is reported only after the whole body has been read and flushed.
                    fos.flush();
                    // 下载完成
                    listener.onDownloadSuccess();

                } catch (Exception e) {
                    // Any exception while opening, reading or writing is reported as a failure,
                    // and a partly written file is left in place.
                    listener.onDownloadFailed();
                } finally {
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

    /**
     * 在外部存储中创建下载目录，返回其绝对路径
     * @param saveDir 相对外部存储根目录的目录名
     * @return 目录的绝对路径
     * @throws IOException 创建失败时抛出
     */
    private String isExistDir(String saveDir) throws IOException {
        // 下载位置
        File downloadFile = new File(Environment.getExternalStorageDirectory(), saveDir);
        if (!downloadFile.mkdirs()) {
            downloadFile.createNewFile();
        }
        String savePath = downloadFile.getAbsolutePath();
        return savePath;
    }

    /**
     * 从下载连接中解析出文件名
     * @param url 下载地址
     * @return 最后一个“/”之后的部分
     */
    private String getNameFromUrl(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * onDownloading can fire many times before the final callback, and only when the content
     * length is known.
     */
    public interface OnDownloadListener {
        /**
         * 下载成功
         */
        void onDownloadSuccess();

        /**
         * @param progress
         * 下载进度
         */
        void onDownloading(int progress);

        /**
         * 下载失败
         */
        void onDownloadFailed();
    }

}
