/*
 * Streams an HTTP GET body into a local file in 8 KB chunks and reports the fraction done to an
 * optional callback. A cancel flag set from any thread is checked between chunks. Any failure,
 * cancellation included, deletes the partial file and surfaces as TTKException. Connect and read
 * timeouts come from Server.
 */
package com.norbeto.ttk.network;

import android.util.Log;

import com.norbeto.ttk.model.TTKException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file over HTTP into a local file, telling its progress; cancel stops it.
 */
public class HTTPDownloader {
    private static final String TAG = "HTTPDownloader";

    public interface DownLoadFileCallBack {
        /** The share downloaded so far, from 0 to 1. */
        void onProgress(float progress);
    }

    /**
     * volatile so a cancel from another thread reaches the copying loop. It is never reset, so
     * after cancel every later download on this object stops at its first chunk.
     */
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public void downloadHttpFile(String url, File dest, DownLoadFileCallBack callBack) throws TTKException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(Server.CONNECT_TIMEOUT);
            connection.setReadTimeout(Server.READ_TIMEOUT);
            if (connection.getResponseCode() < 200 || connection.getResponseCode() >= 300) {
                throw new TTKException("下载文件失败：" + connection.getResponseCode());
            }
            // getContentLength is -1 when the server sends no length, and then no progress is
            // reported.
            long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(dest);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    // Checked only after a read returns, so a stalled read still waits out the
                    // read timeout.
                    if (cancelled) {
                        throw new TTKException("下载已取消");
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    if (callBack != null && total > 0) {
                        callBack.onProgress((float) done / total);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
        } catch (TTKException e) {
            dest.delete();
            throw e;
        } catch (Exception e) {
            Log.w(TAG, "Failed to download " + url, e);
            dest.delete();
            throw new TTKException("下载文件失败");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
