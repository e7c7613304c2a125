/*
 * Decides which URLs the WebView may serve from cache by matching them against a rule map, and
 * turns cached files into WebResourceResponse objects. The rules are loaded lazily from content
 * saved in ConfigStorage. updateCacheRule refreshes them from the server config URL: the
 * downloaded JSON must parse as a successful ApiResponse and yield a non-empty map before it is
 * saved with a timestamp and swapped in. isUpdating keeps a second refresh from starting while one
 * is in flight.
 */
package android.taobao.windvane.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.taobao.windvane.WindVaneSDK;
import android.taobao.windvane.config.WVConfigUtils;
import android.taobao.windvane.config.WVServerConfig;
import android.taobao.windvane.connect.ApiUrlManager;
import android.taobao.windvane.connect.ConnectManager;
import android.taobao.windvane.connect.HttpConnectListener;
import android.taobao.windvane.connect.HttpResponse;
import android.taobao.windvane.connect.api.ApiResponse;
import android.taobao.windvane.monitor.WVMonitorService;
import android.taobao.windvane.util.CommonUtils;
import android.taobao.windvane.util.ConfigStorage;
import android.taobao.windvane.util.TaoLog;
import android.taobao.windvane.util.WVUrlUtil;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * WV自身维护的缓存逻辑 
 */
public class WVURLCacheDefault implements WVURLCacheInterface {

	private String TAG = WVURLCacheDefault.class.getSimpleName();
	private Map<String, WVURLCaCheRuleData> mCacheruleMap;
	/**
	 * Set from CommonUtils in the constructor; when true, image URLs are never treated as
	 * cacheable.
	 */
	private boolean isLowendPhone = true;
	boolean isUpdating = false;
	private String CacheRuleUrl = ApiUrlManager.getConfigUrl("cacheRule.json", "2");
	private String SPNAME = "WVURLCacheDefault";

	/**
	 * constructor
	 * @param cxt 使用 used , Application context 
	 * @param cacheDir 缓存文件存储的根目录 root directory of cache dir
	 * @param cacheType 缓存文件的类型见Definition cache type definition. See Definition.
	 */
	public WVURLCacheDefault(Context cxt, String cacheDir, int cacheType) {
		isLowendPhone = CommonUtils.isLowendPhone();
		WindVaneSDK.initURLCache(cxt, cacheDir, cacheType);
	}

	@Override
	public boolean isCacheEnabled(String url) {
		boolean isMatched = false;
		if (getCacheRule() != null) {
			WVURLCaCheRuleData ruleData = WVCacheRuleHelper.isMatched(url, getCacheRule());
			// The low-end image check wins over the rule result, so an image URL on a low-end
			// phone is refused even when a rule matches.
			if (isLowendPhone && WVUrlUtil.isImg(url)) {
				isMatched =  false;
			} else if (ruleData == null) {
				isMatched = false;
			} else {
				isMatched = true;
			}
		}
		return isMatched;
	}

	@Override
	public boolean isOpenURLCache() {
		return WVServerConfig.CACHE;
	}

	@Override
	public void updateCacheRule() {
		// A call made while a download is pending returns at once; every exit of the callback
		// clears the flag so a later call can retry.
		if (!isUpdating) {
			isUpdating = true;
		} else {

			return;
		}

		ConnectManager.getInstance().connect(CacheRuleUrl, new HttpConnectListener<HttpResponse>() {
			@Override
			public void onFinish(HttpResponse data, int retCode) {
				if (data == null || data.getData() == null) {
					isUpdating = false;
					return;
				}


				try {
					String content = new String(data.getData(), "utf-8");
					if (TaoLog.getLogStatus())
						TaoLog.d(TAG, "callback: " + "Download config successfully." + "\nclass = " + getClass().getName() + "\ncontent=" + content);
					ApiResponse apiResp = new ApiResponse();
					if (apiResp.parseJsonResult(content).success) {
						Map<String, WVURLCaCheRuleData> tmpMap = WVCacheRuleHelper.updateCacheRule(content);

						// A null or empty rule map leaves the current rules and the stored content
						// unchanged.
						if (tmpMap != null && !tmpMap.isEmpty()) {
							// Time and content are saved under SPNAME with the same key prefix
							// that isNeedupdateCacheRule passes to WVConfigUtils.
							ConfigStorage.putLongVal(SPNAME, getStorageKeyPrefix() + "wv-time", System.currentTimeMillis());
							ConfigStorage.putStringVal(SPNAME, getStorageKeyPrefix() + "wv-data", content);
							mCacheruleMap = tmpMap;
						}

					}
				} catch (UnsupportedEncodingException e) {
					TaoLog.e(TAG, "config encoding error. " + e.getMessage());
				} finally {
					isUpdating = false;
				}


			}

		});
	}

	@SuppressLint("NewApi")
	@Override
	public WebResourceResponse getCache(WebView view, String url, String refer) {

		WVWrapFileInfo info = WVWrapFileInfo.wrapperResponse(view, url, refer);
		WebResourceResponse resp = null;
		if (info != null) {
			// A hit is reported to the monitor only when the wrapped info has a positive size.
			if (info.size > 0 && WVMonitorService.getPerformanceMonitor() != null) {
				WVMonitorService.getPerformanceMonitor().didGetResourceStatusCode(url, 200, 2, null, null);
			}

			if(TaoLog.getLogStatus()) {
				TaoLog.d(TAG, "debuginfo WebResourceResponse url ： " + url + " mimetype: " + info.mimeType + "  info.encoding:" + info.encoding);
			}
			// mimeType, encoding and the stream come from WVWrapFileInfo; when wrapperResponse
			// gives null, this method returns null.
			resp = new WebResourceResponse(info.mimeType, info.encoding, info.inputStream);
		}
		return resp;
	}

	/**
	 * @return content of configuration
	 */
    protected String readConfigFile() {
        String content = ConfigStorage.getStringVal(SPNAME, getStorageKeyPrefix() + "wv-data");
        return content;
    }

	@Override
	public Map<String, WVURLCaCheRuleData> getCacheRule() {
		// If the stored content yields no map, the field stays null and the next call tries again.
		if (mCacheruleMap == null) {
			mCacheruleMap = WVCacheRuleHelper.updateCacheRule(readConfigFile());
		}
		return mCacheruleMap;
	}

	/**
	 * The prefix is prepended to both storage keys and passed to WVConfigUtils, so changing it
	 * points every read and write at a separate set of stored values.
	 */
	private String getStorageKeyPrefix() {
		return "";

	}


	@Override
	public boolean isNeedupdateCacheRule(boolean isBoot) {
		return  WVConfigUtils.isNeedUpdate(isBoot, SPNAME, getStorageKeyPrefix());
	}


}
