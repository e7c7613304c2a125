/*
 * Exposes one bridge action to web pages: for "request", the JSON parameters are sent to the
 * server as a single queued network call, and the reply goes back through the page's callback. Any
 * other action name returns false and does nothing.
 */
package milavan.webview;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVResult;
import android.util.Log;

import milavan.base.CPJsonObjectRequest;
import milavan.cpsdk.CNSDK;
import milavan.module.SimpleMsg;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.TreeMap;

import org.json.JSONObject;

public class WVRequest extends WVApiPlugin {
    private JsonObjectRequest request;

    public WVRequest() {
        mContext = CNSDK.instance().getApplicationContext();
    }

    @Override
    public boolean execute(String action, String params, final WVCallBackContext callbackContext) {

        if (action.equals("request")) {
            // The params must be a JSON object whose values read as strings; the TreeMap keeps the
            // entries sorted by key.
            final TreeMap<String, String> map = JSON.parseObject(params, new TypeReference<TreeMap<String, String>>() {});

            // Each call builds a new request and overwrites this field, so it only ever holds the
            // latest one.
            request = CPJsonObjectRequest.generatorLKJsonObjectRequest(
                    "milavan_member_regiser_userinfo_add_response",
                    map, new CPJsonObjectRequest.RequestHandler() {
                @Override
                public void onResponseSuccess(JSONObject jsonObject) {
                    Log.e("update", "success");
                    // On success the page receives the whole response JSON as text; on failure it
                    // receives an empty WVResult, and nothing from msg is passed on.
                    callbackContext.success(jsonObject.toString());
                }

                @Override
                public void onResponseFailed(SimpleMsg msg) {
                    Log.e("update", "failed");
                    callbackContext.error(new WVResult());
                }
            });
            request.setShouldCache(false);
            CNSDK.instance().requestQueue().add(request);
            CNSDK.instance().locationService().updateLocation();
            return true;
        }
        return false;
    }
}
