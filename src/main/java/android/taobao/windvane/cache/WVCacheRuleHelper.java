/*
 * Builds and queries a table of URL cache rules keyed by pattern string. updateCacheRule parses
 * the urlcache object of a server JSON response into rule objects. isMatched scans such a map and
 * returns the first rule a URL satisfies. For type 0 rules the key is a regex, compiled lazily and
 * stored on the rule itself; for type 1 rules the key is a URL prefix.
 */
package android.taobao.windvane.cache;

import android.taobao.windvane.config.WVServerConfig;
import android.taobao.windvane.connect.api.ApiResponse;
import android.taobao.windvane.util.TaoLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class WVCacheRuleHelper {
	
	/**
	 * Returns null for null input or when nothing matches; with overlapping rules, which one wins
	 * follows the map's iteration order.
	 */
	public static WVURLCaCheRuleData isMatched(String url,Map<String, WVURLCaCheRuleData> urlcache) {
		if (url == null || urlcache == null)
			return null;

		Set<Map.Entry<String, WVURLCaCheRuleData>> rules = urlcache.entrySet();
		for (Map.Entry<String, WVURLCaCheRuleData> entry : rules) {
			WVURLCaCheRuleData value = entry.getValue();
			if (value != null) {
				String patStr = entry.getKey();
				if (value.ruleTpye == 0) {
					// An invalid regex is logged and leaves pattern null, so that rule is
					// recompiled and skipped on every later call.
					if (value.pattern == null) {
						try {
							value.pattern = Pattern.compile(patStr);
						} catch (PatternSyntaxException e) {
							TaoLog.e("CacheRuleParser", "PatternSyntaxException, pattern:" + patStr);
						}
					}
					if (value.pattern != null) {
						Matcher matcher = value.pattern.matcher(url);
						if (matcher.matches()) {
							return value;
						}
					}

				} else if (value.ruleTpye == 1) {
					// For example, key "/img/" matches "/img/a.png"; rule types other than 0 and 1
					// never match.
					if (url.startsWith(patStr)) {
						return value;
					}
				}
			}
		}

		return null;

	}

	public static Map<String, WVURLCaCheRuleData> updateCacheRule(String content) {

		Map<String, WVURLCaCheRuleData> urlcache = new HashMap<String, WVURLCaCheRuleData>();
		WVServerConfig.updateGlobalConfig(content);
		try {
			JSONObject res = null;
			JSONObject jsObj = null;
			ApiResponse response = new ApiResponse();
			if (response.parseJsonResult(content).success) {
				jsObj = response.data;
			}
			if (jsObj != null && jsObj.has("urlcache")) {
				res = jsObj.getJSONObject("urlcache");
				Iterator<?> it = res.keys();
				while (it.hasNext()) {
					String key = (String) it.next();
					JSONObject value = (JSONObject) res.get(key);
					WVURLCaCheRuleData resdata = new WVURLCaCheRuleData();
					// A missing or non-integer cp throws JSONException, which ends parsing but
					// keeps the rules already added.
					resdata.ruleTpye = (int) value.getInt("cp");
					resdata.resourceType = value.optString("tp");
					resdata.resourceVersion = value.optString("v");
					resdata.isForPage = value.optInt("ispagerule");
					urlcache.put(key, resdata);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return urlcache;

	}

}
