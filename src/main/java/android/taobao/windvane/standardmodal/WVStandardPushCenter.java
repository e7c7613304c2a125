/*
 * Moves push messages between native code and H5 pages. The static postNotificationToJS fires a
 * named event with its data into one WebView. execute handles the JS action
 * "postNotificationToNative" by forwarding the params to the shared WVEventService under event id
 * 3003.
 */
package android.taobao.windvane.standardmodal;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.service.WVEventService;
import android.taobao.windvane.webview.WVWebView;

/**
 * 
 * Native与H5 push消息的类
 *
 */
        
public class WVStandardPushCenter extends WVApiPlugin {
	
	
	//H5内部接口
	/**
	 * 推送H5
	 * @param wvwebView web容器
	 * @param topic 事件名字
	 * @param data 传递数据
	 */
	public static void postNotificationToJS(WVWebView wvwebView, String topic, String data) {
		WVCallBackContext.fireEvent(wvwebView, topic, data);
	}
	
	/**
	 * 推送native
	 * @param data 传递数据
	 * @param callback
	 */
	public void postNotificationToNative(String data,WVCallBackContext callback) {
		// 3003: H5TONATIVE_EVENT
		WVEventService.getInstance().onEvent(3003, data, callback);
		// Success is sent straight after dispatch, and whatever onEvent returns is ignored.
		callback.success();

	}

	@Override
	public boolean execute(String action, String params, WVCallBackContext callback) {
		boolean ret = false;
		if ("postNotificationToNative".equals(action)) {  //H5通知native
			postNotificationToNative(params, callback);
			ret = true;
		}
		
		// Unrecognized actions return false without touching the callback.
		return ret;
	}

	
	

}
