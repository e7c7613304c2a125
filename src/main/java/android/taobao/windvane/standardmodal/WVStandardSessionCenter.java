/*
 * Keeps login state in step between native code and H5 pages. Native-to-H5 changes go out as
 * WebView events named by the two static strings. execute maps four JS actions onto the session
 * object from WVStandardSessionService. Every method first checks that object for null, so with no
 * session registered, queries answer false or null and the sync actions report an error.
 */
package android.taobao.windvane.standardmodal;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVResult;
import android.taobao.windvane.webview.WVWebView;

import org.json.JSONObject;

/**
 * 
 * WV Session ,提供H5 API给客户端保持session
 *
 */
public class WVStandardSessionCenter extends WVApiPlugin {
	/**
	 * These are the event names fired into the page; nativeLoginSynH5 and nativeLogoutSynH5 read
	 * them at call time.
	 */
	public static  String LOGIN_NOTIFY="nativeLoginSynH5";
	public static  String LOGINOUT_NOTIFY="nativeLogoutSynH5";
	
	/**
	 * 回调给H5
	 */
	public static void nativeLoginSynH5(String userInfo,WVWebView webView) {
		WVCallBackContext.fireEvent(webView, LOGIN_NOTIFY, userInfo);
	}
	
	/**
	 * 回调给H5
	 */
	public static void nativeLogoutSynH5(String userInfo,WVWebView webView) {
		WVCallBackContext.fireEvent(webView, LOGINOUT_NOTIFY, userInfo);
		
	}
	
	/**
	 * 判断native是否登陆
	 */
	public boolean isNativeLogin() {
		if(WVStandardSessionService.getWVStandardSession()!=null){
			return WVStandardSessionService.getWVStandardSession().isNativeLogin();	
		}
		// When no session object is registered, the user counts as not logged in.
		return false;
	}
	
	/**
	 * 提供给h5获取native session
	 */
	public String getNativeSession() {
		if(WVStandardSessionService.getWVStandardSession()!=null){
			return WVStandardSessionService.getWVStandardSession().getNativeSession();
		}
		return null;
	}
	
	/**
	 * H5登录同步native的回调
	 */
	public void h5LoginSynNative(String session,WVCallBackContext callBackContext) {
		if(WVStandardSessionService.getWVStandardSession()!=null){
			WVStandardSessionService.getWVStandardSession().h5LoginSynNative(true,session);
			callBackContext.success("");
		} else {
			// An empty WVResult is the only error detail the page gets when no session exists.
			callBackContext.error(new WVResult());
		}
	}
	
	/**
	 * H5登出同步native 的H5回调
	 */
	public void h5LogoutSynNative(String session,WVCallBackContext callBackContext) {
		if(WVStandardSessionService.getWVStandardSession()!=null){
			WVStandardSessionService.getWVStandardSession().h5LogoutSynNative(true,session);
			callBackContext.success("");
		} else {
			callBackContext.error(new WVResult());
		}
	}

	@Override
	public boolean execute(String action, String params, WVCallBackContext callback) {
		boolean ret = false;
		if ("isNativeLogin".equals(action)) { //是否native login 登陆
			// String.valueOf turns the boolean into "true" or "false" for the page.
			callback.success(String.valueOf(isNativeLogin()));
			ret = true;
		} else if ("getNativeSession".equals(action)) { //h5 请求native session
			// quote wraps the session as a JSON string literal and escapes quotes and control
			// characters. On Android's org.json, a null session becomes the empty literal ""
			// instead of failing.
			callback.success(JSONObject.quote(getNativeSession()));
			ret = true;
		}else if ("h5LogoutSynNative".equals(action)) { //h5退出同步native
			// The raw params string is passed through unchanged as the session value.
			h5LogoutSynNative(params, callback);
			ret = true;
		}else if ("h5LoginSynNative".equals(action)) { //h5登陆同步native
			h5LoginSynNative(params, callback);
			ret = true;
		}
		
		// Any action other than the four leaves ret false and the callback untouched.
		return ret;
	}

}
