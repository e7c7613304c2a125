/*
 * Serves the localPathForURL bridge call. It parses the JSON params for a url, looks up the local
 * offline-package path for it, and answers through the callback in the same call. Malformed JSON
 * gives HY_PARAM_ERR, and a lookup with no path gives HY_FAILED.
 */
package android.taobao.windvane.jsbridge.api;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVResult;
import android.taobao.windvane.packageapp.zipapp.utils.ZipAppUtils;
import android.taobao.windvane.util.TaoLog;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * wv package info plugin，get local path by url param.
 */
public class WVPackageAppInfo extends WVApiPlugin {
    private static final String TAG = "WVPackageAppInfo";

    /**
     * execute method.
     * @param action  action
     * @param params params
     * @param callback callback
     * @return whether the action was handled
     */
    @Override
    public boolean execute(final String action, final String params, final WVCallBackContext callback) {
        boolean ret = true;
        // Any other action returns false, which reports it as unhandled, and the callback is not
        // touched.
        if ("localPathForURL".equals(action)) {
            localPathForURL(callback, params);
        } else {
            ret = false;
        }
        return ret;
    }

    /*
     * 同步返回离线包资源的本地路径
     */
    private void localPathForURL(final WVCallBackContext callback, final String params) {
        WVResult result = new WVResult();
        String url;
        try {
            JSONObject paramObj = new JSONObject(params);
            // A missing url key does not throw here, so it goes on to the lookup instead of the
            // HY_PARAM_ERR branch.
            url = paramObj.optString("url");
        } catch (JSONException e) {
            TaoLog.e(TAG, "param parse to JSON error, param=" + params);
            result.setResult("HY_PARAM_ERR");
            callback.error(result);
            return;
        }

        String localPath = ZipAppUtils.getLocPathByUrl(url);
        // A null or empty path counts as not found. For example, params {"url":"x"} give HY_FAILED
        // when no path is known, and success with a localPath entry when one is.
        if (TextUtils.isEmpty(localPath)) {
            result.setResult("HY_FAILED");
            callback.error(result);
        } else {
            result.addData("localPath", localPath);
            callback.success(result);
        }
    }
}
