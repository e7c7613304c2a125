/*
 * Serves a cached resource as an InputStream whose first read blocks on a shared LockObject until
 * another party releases it, then copies bytes from the cached file that WVCacheManager returns
 * for the URL. A lock result of 0 counts as success. Any other result, or a missing lock, makes
 * reads return -1 and, when the URL equals the page URL, sends message 402 to the handler. The
 * cached stream is opened lazily on the first successful read and released by close, while the
 * other InputStream methods only log and defer to the base class.
 */
package android.taobao.windvane.cache;

import android.os.Handler;
import android.taobao.windvane.thread.LockObject;
import android.taobao.windvane.util.TaoLog;

import java.io.IOException;
import java.io.InputStream;

public class WVCacheWrapperStream extends InputStream {

    private static final String TAG = "WVCacheWrapperStream";
    
    private InputStream mInput;
    private String mUrl;
    /**
     * Set on the first read so the blocking wait on the lock happens once per stream; later reads
     * go straight to the result check.
     */
    private boolean isStarted = false;
    private LockObject mLock;
    private Handler mHandler;
    private String mPageUrl;
    
    public WVCacheWrapperStream(String url, LockObject lock,String pageUrl,Handler handler){
        this.mUrl = url;
        this.mLock = lock;
        this.mPageUrl = pageUrl;
        this.mHandler = handler;
    }
    
    @Override
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }
    
    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
    	int length=0;
    	if(!isStarted){
    		isStarted = true;
    		if(mLock!=null){
       	     if (TaoLog.getLogStatus()) {
                  TaoLog.i(TAG, mUrl+", wait for prepare data");
       	     }
    			mLock.lwait();
    		}

    	}
    	 // Success needs both a lock and a result of 0; WVResDownloader sets the result to -1 when
    	 // its HTTP request fails, so this branch returns -1 in that case.
    	 if(mLock!=null &&  mLock.result ==0){
    	     // Once data is ready the handler is dropped, so this stream sends no failure message
    	     // after that.
    	     mHandler=null;
    		 length = readCache(mUrl, buffer, offset, count);
    	 }else{
    		 length = -1;
  	      if (mUrl.equals(mPageUrl) && mHandler!=null) {
              mHandler.sendEmptyMessage(402);
          }
    	 }
         return length;
    }
    
    @Override
    public int read() throws IOException {
        if (TaoLog.getLogStatus()) {
            TaoLog.i(TAG, mUrl + " read() ");
        }
        return 0;
    }
    
    private int readCache(String url, byte[] buffer, int offset, int count) throws IOException{
        
        if(mInput == null){
            // Looked up only while mInput is null, so later reads continue in the same cached
            // stream; a cache miss returns -1 as end of stream.
            WVWrapFileInfo file = WVCacheManager.getInstance().getFromCache(url);
            if(file == null){
                if (TaoLog.getLogStatus()) {
                    TaoLog.w(TAG,"readFile null fileinfo");
                }
                return -1;
            }
            mInput = file.inputStream;
        }
        int read = mInput.read(buffer, offset, count);
        if (TaoLog.getLogStatus()) {
            TaoLog.d(TAG,"readFile read: "+read);
        }

        return read;
    }
    
    @Override
    public void close() throws IOException {

        if (TaoLog.getLogStatus()) {
            TaoLog.i(TAG, mUrl + ", close ");
        }

        if (mInput != null) {
            try {
                mInput.close();
            } catch (IOException e) {
                TaoLog.e(TAG, "inputStream close exception, " + e.getMessage());
            } finally {
                // Cleared in finally so a second close does not close the stream again.
                mInput = null;
            }
        }
        mHandler =null;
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


}
