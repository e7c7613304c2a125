/*
 * Fetches one resource on a background thread. It uses the network proxy when one exists and
 * reports spdy support for the URL, and HttpConnector otherwise. A proxy response that is missing
 * or not 200/304 is retried over plain HTTP, so both paths end in a ResponseData. Timing and
 * status go to the performance monitor when present, then the listener receives body, headers and
 * the lock under a class-wide lock. An HTTP failure marks the lock result -1 before the callback.
 */
package android.taobao.windvane.cache;

import android.taobao.windvane.config.GlobalConfig;
import android.taobao.windvane.connect.HttpConnector;
import android.taobao.windvane.connect.HttpRequest;
import android.taobao.windvane.connect.HttpResponse;
import android.taobao.windvane.connect.IResponse;
import android.taobao.windvane.connect.WVNetWorkProxy;
import android.taobao.windvane.connect.WebListenerEx;
import android.taobao.windvane.monitor.WVMonitorService;
import android.taobao.windvane.monitor.WVPerformanceMonitorInterface;
import android.taobao.windvane.thread.LockObject;
import android.taobao.windvane.util.TaoLog;

import java.util.Map;

/**
 * 请求网络资源下载
 */
public class WVResDownloader implements Runnable {

	private static String TAG="WVResDownloader";

	private String url;
	private Map<String, String> httpHeaders;
	/**
	 * Handed to the listener in the callback; its result becomes -1 when the HTTP request fails.
	 */
	private LockObject lock;
	private WebListenerEx listener;

	public WVResDownloader(String url, Map<String, String> httpHeaders, WebListenerEx listener, LockObject lock, String hostUrl) {
		this.listener = listener;
		this.url = url;
		this.httpHeaders = httpHeaders;
		this.lock = lock;
	}

	@Override
	public void run() {

		long start=System.currentTimeMillis();

		ResponseData responseData = null;

		if(WVNetWorkProxy.getInstance().getNetWorkProxy()!=null){

			if(WVNetWorkProxy.getInstance().getNetWorkProxy().isSupportSpdy(GlobalConfig.context, url)){
				responseData = requestBySpdy(url);
			}else{
				responseData = requestByHttp(url);
			}
		}else{
			responseData = requestByHttp(url);
		}

		long end = System.currentTimeMillis();
		// Elapsed milliseconds, used only for logging; a start of 1000 and an end of 1250 logs
		// 250.
		long s_c = end-start;

		if(WVMonitorService.getPerformanceMonitor()!=null){
			WVMonitorService.getPerformanceMonitor().didResourceStartLoadAtTime(url, start);
			WVMonitorService.getPerformanceMonitor().didResourceFinishLoadAtTime(url, end);
			WVMonitorService.getPerformanceMonitor().didGetResourceStatusCode(url, responseData.httpCode, 1, responseData.header, responseData.mNetstat);
		}

		// slock is static, so callbacks from every downloader instance run one at a time.
		synchronized (slock) {
			if (this.listener != null) {
				this.listener.callback(responseData.data, responseData.header,
						1, this.lock);
			}
		}
		// Cleared after the run, so this instance calls its listener at most once.
		listener = null;
		// isHttp defaults to true and only a successful proxy response sets it false, so a
		// fallback to HTTP is logged as Http.
		String netType = (responseData.isHttp)?"Http":"Spdy";
		if (TaoLog.getLogStatus()){
			TaoLog.d(TAG,"NetWorkType: " + netType + "   url ："+url+"   cost time: "+s_c);
		}
	}

	private ResponseData requestByHttp(String url) {
		ResponseData resdata=new ResponseData();
		HttpRequest request = new HttpRequest(url);
		request.setHeaders(httpHeaders);
		request.setRedirect(true);// Allow redirection

		HttpResponse result = new HttpConnector().syncConnect(request);

		// With no response, header stays null and httpCode stays -1, which sends control to the
		// failure branch.
		if (result != null) {
			resdata.header=result.getHeaders();
			resdata.header.put("url", url);
			resdata.httpCode=result.getHttpCode();
		}

		if (resdata.httpCode == 200 || resdata.httpCode == 304) {
			// The status is added to the headers as response-code, next to the url entry, for the
			// listener to read.
			resdata.header.put("response-code", String.valueOf(resdata.httpCode));
			resdata.data = result.getData();
		}else{
			if (lock!=null)
				lock.result = -1;
			TaoLog.d(TAG,"http error url : "+url+"httpCode:"+resdata.httpCode+"\n Header:"+resdata.header);
		}

		return resdata;
	}

	private ResponseData requestBySpdy(String url){

		ResponseData resdata=new ResponseData();

		IResponse iResponse = WVNetWorkProxy.getInstance().getNetWorkProxy().getWebResourceResponse(GlobalConfig.context, url, httpHeaders, true, false, 1);

		// A null proxy response also falls back to requestByHttp.
		if(iResponse!=null){

			resdata.httpCode = iResponse.getStatusCode();
			resdata.header = iResponse.getHeadersMap();
			resdata.header.put("url", url);
			// Anything other than 200/304 is retried over plain HTTP.
			if (resdata.httpCode == 200 || resdata.httpCode == 304) {
				resdata.header.put("response-code", String.valueOf(resdata.httpCode));
				resdata.data = iResponse.getData();
				resdata.mNetstat = iResponse.mNetstat;
				resdata.isHttp = false;
			}else{
				resdata=requestByHttp(url);
			}
		}else{

			resdata=requestByHttp(url);
		}
		return resdata;
	}

	/**
	 * The defaults describe no response: httpCode -1, no data or headers, and HTTP as the
	 * transport.
	 */
	private class ResponseData {
		byte[] data = null;
		int httpCode = -1;
		Map<String, String> header = null;
		WVPerformanceMonitorInterface.NetStat mNetstat=null;
		boolean isHttp = true;
	}

	private static Object slock = new Object();
}
