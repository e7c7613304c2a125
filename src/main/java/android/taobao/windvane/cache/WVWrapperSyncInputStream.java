/*
 * Gives the WebView a stream before its data exists: every read call waits on a private
 * LockObject, and setData later supplies the bytes and releases that lock. A non-null buffer
 * becomes a ByteArrayInputStream that later reads drain. A null buffer releases nothing and, when
 * the URL is the page URL, sends message 402 to the handler. Reads made with no data return -1.
 */
package android.taobao.windvane.cache;

import android.os.Handler;
import android.taobao.windvane.thread.LockObject;
import android.taobao.windvane.util.TaoLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 同步返回自定义的流,read方法会一直阻塞等待,直到数据就绪
 */
public class WVWrapperSyncInputStream extends InputStream {

    private static final String TAG = "WVWrapperSyncInputStream";

    private InputStream mInput;
    private String mUrl;
    private String mPageUrl;
    private Handler mHandler;
    /**
     * Created per stream and never reassigned, so each read call goes through lwait.
     */
    private LockObject mLock = new LockObject();

    public WVWrapperSyncInputStream(String url, String pageUrl, Handler handler) {
        this.mUrl = url;
        this.mPageUrl = pageUrl;
        this.mHandler = handler;

    }

    public void setData(byte[] buffer) {
        if (buffer != null) {
            // The stream is assigned before lnotify so a woken reader finds the data.
            mInput = new ByteArrayInputStream(buffer);
            mLock.lnotify();
            // After a success the handler is dropped, so a later null buffer sends no message.
            mHandler = null;
        } else {
            //4xx  5xx 透传
            if (TaoLog.getLogStatus()) {
                TaoLog.i(TAG, mUrl + "setData: failed , buffer=null ");
            }
            if (mUrl.equals(mPageUrl) && mHandler != null) {
                mHandler.sendEmptyMessage(402);
            }
        }
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        if (mLock != null) {
            if (TaoLog.getLogStatus()) {
                TaoLog.i(TAG, mUrl + ", wait for prepare data");
            }
            mLock.lwait();
        }
        if (TaoLog.getLogStatus()) {
            TaoLog.i(TAG, mUrl + ", data read ok  currentThread=" + Thread.currentThread().getName());
        }
        // mInput stays null when setData never received a buffer.
        if (mInput != null) {
            return mInput.read(buffer, offset, count);
        } else {
            return -1;//避免网络err的时候,出现read超时的状态
        }
    }

    //===================================== overRide
    @Override
    public void close() throws IOException {
        if (TaoLog.getLogStatus()) {
            TaoLog.i(TAG, mUrl + ", close ");
        }
        // Only logs; the wrapped byte stream is not closed here.
        super.close();
    }

    @Override
    public int available() throws IOException {
        if (TaoLog.getLogStatus()) {
            TaoLog.i(TAG, mUrl + ", available ");
        }
        return super.available();
    }

    @Override
    public void mark(int readlimit) {
        if (TaoLog.getLogStatus()) {
            TaoLog.i(TAG, mUrl + ", mark ");
        }
        super.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        if (TaoLog.getLogStatus()) {
            TaoLog.i(TAG, mUrl + ", markSupported ");
        }
        return super.markSupported();
    }

    @Override
    public synchronized void reset() throws IOException {
        if (TaoLog.getLogStatus()) {
            TaoLog.i(TAG, mUrl + ", reset ");
        }
        super.reset();
    }

    @Override
    public long skip(long byteCount) throws IOException {
        if (TaoLog.getLogStatus()) {
            TaoLog.i(TAG, mUrl + ", skip byteCount:" + byteCount);
        }
        return super.skip(byteCount);
    }

    /**
     * The single-byte read consumes nothing; it logs and returns 0.
     */
    @Override
    public int read() throws IOException {
        if (TaoLog.getLogStatus()) {
            TaoLog.i(TAG, mUrl + " read() ");
        }
        return 0;
    }

}
