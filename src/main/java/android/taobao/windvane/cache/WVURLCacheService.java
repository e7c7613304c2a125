/*
 * Static registry for the URL cache: one cache implementation and one security handler, each
 * replaced by the next registration, plus a list of event handlers that only grows. Getters return
 * null until something is registered.
 */
package android.taobao.windvane.cache;

import java.util.ArrayList;

public class WVURLCacheService {

	private static ArrayList<WVURLCacheProcessEventHandler> mEventCallbacks = new ArrayList<WVURLCacheProcessEventHandler>();
	private static WVURLCacheInterface mWVURLCache = null;
	private static WVURLSecurityHandler mSecurityHandler = null;

	public static WVURLCacheInterface getWVURLCache(){
		return mWVURLCache;
	}

	public static void registerURLCacheRuleHandler(WVURLCacheInterface mgrInterface){
		mWVURLCache = mgrInterface;
	}

	public static ArrayList<WVURLCacheProcessEventHandler> getEventCallbacks(){
		// The live list is returned, not a copy, so callers see later registrations.
		return mEventCallbacks;
	}

	public static void registerCacheProcesssEventHandler(WVURLCacheProcessEventHandler mEventCallback){
		mEventCallbacks.add(mEventCallback);
	}
	
	public static WVURLSecurityHandler getURLCacheSecurityHandler(){
		return mSecurityHandler;
	}

	public static void registerURLCacheSecurityHandler(WVURLSecurityHandler handler){
		mSecurityHandler = handler;
	}
}
