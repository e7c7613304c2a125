/*
 * Adds an open stream and a size to cached file metadata, and resolves a URL to cached content for
 * the WebView. wrapperResponse looks the URL up in WVCacheManager. For HTML it always starts a
 * background download and returns the cached copy or null. For other resources it returns a cache
 * hit or fetches synchronously through syncGetFromCache. Hits are reported to the performance
 * monitor.
 */
package android.taobao.windvane.cache;

import android.taobao.windvane.connect.WVNetWorkProxy;
import android.taobao.windvane.monitor.WVMonitorService;
import android.taobao.windvane.util.CommonUtils;
import android.taobao.windvane.util.StorageMgr;
import android.taobao.windvane.util.TaoLog;
import android.taobao.windvane.util.WVUrlUtil;
import android.taobao.windvane.webview.WVWebView;
import android.text.TextUtils;
import android.webkit.WebView;

import java.io.InputStream;

public class WVWrapFileInfo extends WVFileInfo {

	private static String TAG = "WVWrapFileInfo";
	/**
	 * 30 minutes
	 */
	private final static long MAX_AGE_FOR_HTML = 30 * 60 * 1000;//30 minutes

	/**
	 * InputStream
	 */
	public InputStream inputStream;

	/**
	 * Resource size
	 */
	public long size;

	public WVWrapFileInfo() {

	}

	/**
	 * Expired when expireTime has passed, or when an HTML entry expires more than 30 minutes from
	 * now; an HTML file due in 45 minutes counts as expired.
	 */
	public boolean isExpired() {
		long interval = expireTime - System.currentTimeMillis();

		if( interval<0 || (CommonUtils.isHtml(mimeType) && interval>MAX_AGE_FOR_HTML) ){
			// More than is judged as expired resource.
			return  true;
		}
		return false;
	}

	/**
	 * Copies metadata only; inputStream and size keep their defaults, and a null info gives an
	 * empty object.
	 */
	public static WVWrapFileInfo wrap(WVFileInfo info) {
		WVWrapFileInfo mInfo = new WVWrapFileInfo();
		if (info != null) {

			mInfo.etag = info.etag;
			mInfo.expireTime = info.expireTime;
			mInfo.lastModified = info.lastModified;
			mInfo.fileName = info.fileName;
			mInfo.mimeType = info.mimeType;
			mInfo.encoding = info.encoding;
		}

		return mInfo;
	}

	public static WVWrapFileInfo wrapperResponse(WebView view, String url, String refer) {

		WVWrapFileInfo info = WVCacheManager.getInstance().getFromCache(url);


		boolean isPage = WVUrlUtil.isHtml(url);

		// The background download runs whether or not the page was cached, and receives the cached
		// info, which may be null.
		if(isPage){

			if (TaoLog.getLogStatus()) {
				TaoLog.d(TAG, "debuginfo Wrap response is html, check and update in background. url: " + url);
			}

			//If the html, then Asynchronous update,Subsequent resources rely on async. 
			WVCacheManager.getInstance().downloadResource(url, info, refer);

			if(info!=null){

				if (TaoLog.getLogStatus()) {
					TaoLog.d(TAG, "debuginfo Wrap response is html, hit cache. url: " + url);
				}

				if(WVMonitorService.getPerformanceMonitor()!=null){
					// A URL equal to the referrer is reported as a page, any other as a resource.
					if(url.equals(refer)){
						WVMonitorService.getPerformanceMonitor().didGetPageStatusCode(url, 200, 2, "","","",null,null);
					}else{
						WVMonitorService.getPerformanceMonitor().didGetResourceStatusCode(url, 200, 2, null, null);
					}
				}

			}else{
				//No cached html: let the webview load it from the network
				return null;
			}

		}else{

			if(info!=null){

				if (TaoLog.getLogStatus()) {
					TaoLog.d(TAG, "debuginfo Wrap response hit cache. url: " + url);
				}

				// Monitored dataInfo 
				if(WVMonitorService.getPerformanceMonitor()!=null){
					WVMonitorService.getPerformanceMonitor().didGetResourceStatusCode(url, 200, 2, null, null);
				}

				// Reset statistics data Packet directly
				if(WVNetWorkProxy.getInstance().getNetWorkProxy()!=null){
					WVNetWorkProxy.getInstance().getNetWorkProxy().resetStat(url);
				}
				//non html
				return info;

			}else{

				if (TaoLog.getLogStatus()) {
					TaoLog.d(TAG, "debuginfo Wrap response cache not exist or expired, sync from network. url: " + url);
				}

				//SD card cache without an available SD card: give up
				if(WVCacheManager.getInstance().isSDCard()){
					// When the cache is on the SD card and no card is available, null is returned
					// without any fetch.
					if(StorageMgr.checkSDCard()==false){
						return null;
					}
				}

				// view must be a WVWebView here since its handler is passed on; info is null on
				// this path.
				WVWrapFileInfo wrapInfo =  WVCacheManager.getInstance().syncGetFromCache(url, info, refer, ((WVWebView) view).getWVHandler());

				// A synchronous result without a mimeType is treated as a miss.
				if(wrapInfo !=null && !TextUtils.isEmpty(wrapInfo.mimeType)){
					info = wrapInfo;
				}else{
					return null;
				}
			}
		}

		return info;
	}
}
