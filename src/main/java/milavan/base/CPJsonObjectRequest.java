/*
 * Builds Volley JSON requests for the REST router and turns each reply into a single
 * RequestHandler callback. The private constructor adds common and signature fields to the
 * caller's sorted params and puts them in the URL. For methods with a body, it also form-encodes
 * the same map into the body. It attaches device and token headers, a timeout chosen by network
 * type, and the shared "cancel" tag. Callers use only the static factories, which return the ready
 * JsonObjectRequest.
 */
package milavan.base;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import milavan.cpsdk.CNSDK;
import milavan.helper.NetworkInfoHelper;
import milavan.module.SimpleMsg;
import milavan.util.Constants;
import milavan.util.Environment;
import milavan.util.TopUtil;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CPJsonObjectRequest {

    private static final String TAG = CPJsonObjectRequest.class.getSimpleName();

    private JsonObjectRequest mRequest;

    private String mUrlPath;

    private RequestHandler mHandler;

    /**
     * A 20 s Volley timeout on Wi-Fi with zero retries, so a slow request fails once and is not
     * resent. The 1.0 multiplier matters only for retries.
     */
    private DefaultRetryPolicy defaultWIFIRetryPolicy = new DefaultRetryPolicy(
            20 * 1000,
            0,
            1.0f
    );

    /**
     * The same policy with a 30 s timeout, used for any other network type.
     */
    private DefaultRetryPolicy defaultRetryPolicy = new DefaultRetryPolicy(
            30 * 1000,
            0,
            1.0f
    );


    /**
     * For each response or network error, the request calls exactly one of these methods.
     */
    public interface RequestHandler {

        void onResponseSuccess(JSONObject jsonObject);

        void onResponseFailed(SimpleMsg simpleMsg);
    }

    public static JsonObjectRequest generatorLKJsonObjectRequest(String responseKey, TreeMap<String, String> params, RequestHandler handler) {
        return generatorLKJsonObjectRequest(Request.Method.GET, responseKey, params, handler);
    }


    public static JsonObjectRequest generatorLKJsonObjectRequest(int method, final String responseKey, TreeMap<String, String> params, RequestHandler handler) {
        // The wrapper object is dropped after this, but the request's listeners keep the handler
        // alive.
        CPJsonObjectRequest request = new CPJsonObjectRequest(method, responseKey, params, handler);
        return request.getRequest();
    }

    private CPJsonObjectRequest(int method, final String responseKey, final TreeMap<String, String> params, RequestHandler handler) {

        mHandler = handler;
        String api = Constants.apiHost("http://gw.api.taobao.com/router/rest?");
        String httpsApi = Constants.apiHost("https://eco.taobao.com/router/rest?");
        // Only the registration response key, matched ignoring case, goes to the HTTPS host; every
        // other key uses the plain HTTP host.
        if (responseKey.equalsIgnoreCase("milavan_member_regiser_userinfo_add_response")) { // 只有注册使用https请求
            // getParamString adds fields to the caller's map in place. As a result, getBody later
            // form-encodes the same signed map, and the caller sees the extra keys afterwards.
            mUrlPath = httpsApi + getParamString(params);
        } else {
            mUrlPath = api + getParamString(params);
        }
        mRequest = new JsonObjectRequest(method, mUrlPath, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("response", response.toString());
                    // The reply is expected to wrap its result under the response key. For
                    // example, {"x_response": {"is_success": true, "data": {...}}} passes data to
                    // onResponseSuccess, while is_success false passes status_message to
                    // onResponseFailed.
                    JSONObject jsonObject = response.optJSONObject(responseKey);
                    if (null != jsonObject) {

                        // A missing or non-boolean is_success throws JSONException, which takes
                        // the catch path below.
                        boolean success = jsonObject.getBoolean("is_success");
                        String statusCode = jsonObject.optString("status_code");
                        if (!TextUtils.isEmpty(statusCode) && !"0".equals(statusCode)) {
                        }
                        if (success) {
                            JSONObject jsonObjectData = jsonObject.optJSONObject("data");
                            mHandler.onResponseSuccess(jsonObjectData);
                        } else {
                            SimpleMsg errorMsg = new SimpleMsg(false, jsonObject.optString("status_message"));
                            mHandler.onResponseFailed(errorMsg);
                        }
                    } else {
                        JSONObject errorResponse = response.optJSONObject("error_response");
                        // When the response key is absent, the gateway's error_response msg is
                        // used if present; otherwise the generic format-error text is used.
                        SimpleMsg errorMsg = new SimpleMsg(false, null != errorResponse ? errorResponse.optString("msg") : "数据格式错误");
                        mHandler.onResponseFailed(errorMsg);
                    }

                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                    SimpleMsg errorMsg = new SimpleMsg(false, "数据格式错误");
                    mHandler.onResponseFailed(errorMsg);
                    // Only a parse exception also shows a toast; the other failure paths leave any
                    // display to the handler.
                    Toast.makeText(CNSDK.instance().getApplicationContext(), errorMsg.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Every Volley error, whether a timeout, no connection or an HTTP error status, is
                // reduced to this one generic message.
                SimpleMsg errorMsg = new SimpleMsg(false, "网络异常，请稍后重试");
                mHandler.onResponseFailed(errorMsg);

            }
        }) {
            /**
             * Returns the raw POST or PUT body to be sent.
             */
            @Override
            public byte[] getBody() {
                if (params != null && params.size() > 0) {
                    return encodeParameters(params, getParamsEncoding());
                }
                return null;
            }

            /**
             * Returns the content type of the POST or PUT body.
             */
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
            }


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();

                headers.put("x-deviceid", Environment.deviceID());
                headers.put("token", CNSDK.instance().accountService().token());
                headers.put("x-device", "android");
                headers.put("x-platform", "app");
                PackageManager manager = CNSDK.instance().getApplicationContext().getPackageManager();
                try {
                    PackageInfo info = manager.getPackageInfo(CNSDK.instance().getApplicationContext().getPackageName(), 0);
                    int versionCode = info.versionCode;
                    String version = String.valueOf(versionCode);
                    headers.put("x-app-version", version);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                String model = Build.MODEL;
                String androidVersion = Build.VERSION.RELEASE;
                headers.put("x-model", model);
                headers.put("x-os-version", androidVersion);

                headers.put("Content-Type", "application/json");
                return headers;
            }

        };
        // The network type is checked once, at construction, so a later switch between Wi-Fi and
        // mobile does not change the timeout.
        if ("wifi".equals(new NetworkInfoHelper(CNSDK.instance().getApplicationContext()).getNetworkInfo())) {
            mRequest.setRetryPolicy(defaultWIFIRetryPolicy);
        } else {
            mRequest.setRetryPolicy(defaultRetryPolicy);
        }
        // All requests built here share this tag, so RequestQueue.cancelAll("cancel") cancels
        // every one of them at once.
        mRequest.setTag("cancel");
    }

    /**
     * The params form-encoded in the given charset (Volley's own encoder is private).
     */
    private static byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
        // Entries with a null key or value are skipped, and the rest are joined with '&'. For
        // example, {a=1, b="x y"} becomes "a=1&b=x+y".
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                if (encodedParams.length() > 0) {
                    encodedParams.append('&');
                }
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding)).append('=')
                        .append(URLEncoder.encode(entry.getValue(), paramsEncoding));
            }
            return encodedParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

    public JsonObjectRequest getRequest() {
        return mRequest;
    }

    /**
     * Adds the fixed fields, session ids and timestamp to the map, signs it, and returns the query
     * string. TreeMap keeps the keys sorted, so the output lists them alphabetically.
     */
    private String getParamString(TreeMap<String, String> params) {
        params.put("format", "json");
        // 签名方法固定为MD5方式
        params.put("sign_method", "md5");
        // 版本号固定为2.0
        params.put("v", "2.0");
        params.put("app_key", CNSDK.instance().getAppKey());
        if (null != CNSDK.instance().accountService().session()) {
            params.put("open_id", CNSDK.instance().accountService().session().getCnUserID());
            params.put("session_code", CNSDK.instance().accountService().session().getSession());
        }
        // A user_id supplied by the caller is kept; otherwise it is taken from the session, when
        // there is one.
        if (!params.containsKey("user_id") && null != CNSDK.instance().accountService().session()) {
            params.put("user_id", CNSDK.instance().accountService().session().getCnUserID());
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        String timeStr = sdf.format(date);
        // The timestamp has day precision only, in yyyy-MM-dd form.
        params.put("timestamp", timeStr);
        // The signature covers every entry put so far, so a field added after this line would not
        // be signed. sign itself is added afterward and is left out of its own input.
        String sign = TopUtil.md5Signature(params, CNSDK.instance().getAppSecret());
        params.put("sign", sign);

        StringBuilder param = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {

            try {
                if (null != e.getKey() && null != e.getValue()) {
                    // Only values are URL-encoded; keys are appended as they are.
                    param.append("&")
                            .append(e.getKey()).append("=")
                            .append(URLEncoder.encode(new String(e.getValue().getBytes("utf-8"))));
                }
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }
        // Drops the leading '&'. The map always holds at least the fixed fields here, so the
        // string is never empty.
        return param.toString().substring(1);
    }

}
