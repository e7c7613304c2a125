/*
 * Implements account handling on top of a private SharedPreferences file. login posts a check
 * request through the SDK request queue, builds a Session from the response, persists it and
 * notifies listeners, then starts a Wukong auth login, a user-info upload, and fetches of a
 * company list and SMS templates. The readers session(), userInfo(), id() and token() go back to
 * preferences on each call instead of caching. Listeners are held weakly and are told of profile
 * and account changes. The in-memory mSession is set only by a successful login, and loginWukong
 * and the user-info upload read it.
 */
package milavan.services.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import milavan.base.CPJsonObjectRequest;
import milavan.cpsdk.CNSDK;
import milavan.module.Session;
import milavan.module.SimpleMsg;
import milavan.module.UserInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.wukong.Callback;
import com.alibaba.wukong.auth.ALoginParam;
import com.alibaba.wukong.auth.AuthInfo;
import com.alibaba.wukong.auth.AuthService;
import com.android.volley.toolbox.JsonObjectRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseAccountService implements AccountService {
    /**
     * Each listener is wrapped in a WeakReference, so registering does not keep it alive; entries
     * whose referent is gone stay in the list and are skipped at dispatch time.
     */
    private final ArrayList<WeakReference<AccountListener>> listeners = new ArrayList<WeakReference<AccountListener>>();
    protected Context context;
    /**
     * Backed by the "cn_account" file in MODE_PRIVATE; holds the session JSON, user info, uid,
     * token and app key and secret.
     */
    protected SharedPreferences prefs;
    /**
     * Assigned only inside login's success handler, so it is null until a login response has been
     * parsed; getUpdateUserInfoParams and loginWukong call its getters directly.
     */
    private Session mSession;
    private UserInfo userInfo;
    private JsonObjectRequest loginRequest;
    private JsonObjectRequest updateUserinfoRequest;
    private JsonObjectRequest templateListRequest;

    public BaseAccountService(Context ctx) {
        context = ctx;
        prefs = ctx.getSharedPreferences("cn_account", Context.MODE_PRIVATE);
    }

    /**
     * Parses the stored JSON on every call, so each caller gets a new Session instance; returns
     * null when nothing is stored or the stored string is empty.
     */
    @Override
    public Session session() {
        // 读取Session
        String userJsonString = prefs.getString("session", null);
        if (!TextUtils.isEmpty(userJsonString)) {
            return JSON.parseObject(userJsonString, Session.class);
        }
        return null;
    }

    /**
     * Same pattern as session(): reads the "user_info" JSON that updateUserInfo writes before its
     * upload, and returns null when none is stored.
     */
    @Override
    public UserInfo userInfo() {
        String userInfoJsonString = prefs.getString("user_info", null);
        if (!TextUtils.isEmpty(userInfoJsonString)) {
            return JSON.parseObject(userInfoJsonString, UserInfo.class);
        }
        return null;
    }

    /**
     * Returns 0 when no uid is stored; logout treats 0 as "nobody was logged in" and skips the
     * account-changed event.
     */
    @Override
    public int id() {
        return prefs.getInt("uid", 0);
    }

    @Override
    public String token() {
        return prefs.getString("token", null);
    }

    /**
     * TreeMap keeps the keys in sorted order. session_code is added only when a session is already
     * stored, so a first login sends just method, cp_code, cp_user_id and client_type. Each
     * session() call re-parses the stored JSON.
     */
    private TreeMap<String, String> getLoginParams(UserInfo userInfo) {
        TreeMap<String, String> treeMap = new TreeMap<String, String>();
        if (session() != null) {
            treeMap.put("session_code", session().getSession());
        }
        treeMap.put("method", "milavan.member.login.check");
        treeMap.put("cp_code", userInfo.getCpCode());
        treeMap.put("cp_user_id", userInfo.getUserId());
        treeMap.put("client_type", "android");
        return treeMap;
    }

    /**
     * Needs mSession to be set, since session_code and account_id come from it. avatar_url and
     * employee_no are left out when empty, while the other fields are put exactly as the getters
     * return them.
     */
    private TreeMap<String, String> getUpdateUserInfoParams(UserInfo userInfo) {
        TreeMap<String, String> treeMap = new TreeMap<String, String>();
        treeMap.put("method", "milavan.member.regiser.userinfo.add");
        treeMap.put("session_code", mSession.getSession());
        treeMap.put("alipay_account", userInfo.getAlipayAcount());
        treeMap.put("mobile", userInfo.getPhone());
        if (!TextUtils.isEmpty(userInfo.getAvatarUrl())) {
            treeMap.put("avatar_url", userInfo.getAvatarUrl());
        }
        treeMap.put("name", userInfo.getName());
        treeMap.put("duty", userInfo.getDuty());
        treeMap.put("cp_code", userInfo.getCpCode());
        treeMap.put("account_id", mSession.getCnUserID());
        treeMap.put("cp_user_id", userInfo.getUserId());
        treeMap.put("company", userInfo.getCompany());
        treeMap.put("work_station", userInfo.getWorkStation());
        treeMap.put("company_type", userInfo.getCompanyType());
        if (!TextUtils.isEmpty(userInfo.getEmployeeNo())) {
            treeMap.put("employee_no", userInfo.getEmployeeNo());
        }

        treeMap.put("city", userInfo.getCity());


        return treeMap;
    }

    /**
     * The version comes from this service's prefs under "cpinfoversion" and is "0" when that key
     * is absent.
     */
    private TreeMap<String, String> getCpInfoParams() {
        TreeMap<String, String> treeMap = new TreeMap<String, String>();
        treeMap.put("method", "milavan.guoguo.graborder.getcplist");
        treeMap.put("version", prefs.getString("cpinfoversion", "0"));
        return treeMap;
    }

    /**
     * The version is read from the SDK-wide preferences, the same store getTemplateList writes
     * "template_version" to, and is "0" before any template list has been saved.
     */
    private TreeMap<String, String> getTemplateListParams() {
        TreeMap<String, String> treeMap = new TreeMap<String, String>();
        treeMap.put("method", "milavan.yima.sms.template.get");
        treeMap.put("version", CNSDK.instance().preferences().getString("template_version", "0"));
        return treeMap;
    }

    public void login(final Context activity, final UserInfo userInfo, final LoginListener listener) {
        // The first argument is the key under which the response body is expected, matching the
        // method name with dots replaced by underscores.
        loginRequest = CPJsonObjectRequest.generatorLKJsonObjectRequest("milavan_member_login_check_response", getLoginParams(userInfo), new CPJsonObjectRequest.RequestHandler() {
            @Override
            public void onResponseSuccess(JSONObject response) {
                // Fields are filled one by one; a missing cp_session or signature_do object, or a
                // missing key inside one, simply leaves that Session field unset.
                Session session = new Session();
                try {
                    if (response.has("cp_session")) {
                        JSONObject jsonObject = response.getJSONObject("cp_session");
                        if (jsonObject.has("cn_user_id"))
                            session.setCnUserID(jsonObject.getString("cn_user_id"));
                        if (jsonObject.has("session_id"))
                            session.setSession(jsonObject.getString("session_id"));
                    }
                    if (response.has("signature_do")) {
                        JSONObject jsonObject = response.getJSONObject("signature_do");
                        if (jsonObject.has("app_token"))
                            session.setAppToken(jsonObject.getString("app_token"));
                        if (jsonObject.has("domain"))
                            session.setDoMain(jsonObject.getString("domain"));
                        if (jsonObject.has("nonce"))
                            session.setNonce(jsonObject.getString("nonce"));
                        if (jsonObject.has("signature"))
                            session.setSignature(jsonObject.getString("signature"));
                        if (jsonObject.has("timestamp"))
                            session.setTimestamp(jsonObject.getString("timestamp"));

                    }
                    // Order matters: mSession must be assigned before loginWukong and
                    // updateUserInfo, which read it, and saveSession persists it and fires
                    // onProfileChanged then onAccountChanged. The LoginListener hears of success
                    // only later, from updateUserInfo's response.
                    mSession = session;
                    saveSession(mSession);
                    // loginWukong runs Long.parseLong on cn_user_id and timestamp; a missing or
                    // non-numeric value throws NumberFormatException, which is caught below and
                    // reported as a login failure. In that case the session is already saved, but
                    // the user-info upload and both fetches do not run.
                    loginWukong();
                    updateUserInfo(userInfo, listener);
                    getCpInfo();
                    getTemplateList();
                } catch (JSONException e) {
                } catch (NumberFormatException e) {
                    listener.onLoginFailed(e.getMessage());
                }
            }

            @Override
            public void onResponseFailed(SimpleMsg errorMsg) {
                listener.onLoginFailed(errorMsg.getMsg());
            }
        });
        // Volley caching is turned off so every login goes to the network; a location update is
        // started alongside, as with each request in this class.
        loginRequest.setShouldCache(false);
        CNSDK.instance().requestQueue().add(loginRequest);
        CNSDK.instance().locationService().updateLocation();
    }

    /**
     * Builds the Wukong login parameters from the stored signature fields; for example cn_user_id
     * "12345" becomes openId 12345L. The result is only logged and is not passed to any listener.
     */
    public void loginWukong() {
        ALoginParam params = new ALoginParam();
        params.domain = "guoguo";
        params.nonce = mSession.getNonce();
        params.openId = Long.parseLong(mSession.getCnUserID());
        params.signature = mSession.getSignature();
        params.timestamp = Long.parseLong(mSession.getTimestamp());

        AuthService.getInstance().login(params,
                new Callback<AuthInfo>() {
                    @Override
                    public void onSuccess(AuthInfo authInfo) {
                        Log.e("AuthService", "onSuccess" + authInfo.getOpenId() + " " + authInfo.getStatus());

                    }

                    @Override
                    public void onException(String s, String s1) {
                        Log.e("AuthService", "onException" + s + " s " + s1 + " s1 ");
                    }

                    @Override
                    public void onProgress(AuthInfo authInfo, int i) {
                        Log.e("AuthService", "onProgress" + i);
                    }
                });
    }

    public void updateUserInfo(UserInfo info, final LoginListener listener) {
        // User info is written synchronously before the request is sent, so userInfo() returns it
        // even if the upload fails.
        prefs.edit().putString("user_info", JSON.toJSONString(info)).commit();
        updateUserinfoRequest = CPJsonObjectRequest.generatorLKJsonObjectRequest("milavan_member_regiser_userinfo_add_response", getUpdateUserInfoParams(info), new CPJsonObjectRequest.RequestHandler() {
            @Override
            public void onResponseSuccess(JSONObject response) {
                Log.e("update", "success");
                // This response, not the login check, is what completes the login for the
                // LoginListener, on success or failure.
                listener.onLoginSuccess();
            }

            @Override
            public void onResponseFailed(SimpleMsg errorMsg) {
                Log.e("update", "failed");
                listener.onLoginFailed(errorMsg.getMsg());
            }
        });
        updateUserinfoRequest.setShouldCache(false);
        CNSDK.instance().requestQueue().add(updateUserinfoRequest);
        CNSDK.instance().locationService().updateLocation();
    }

    /**
     * On success the version and the logistics_company_dto array are written to the SDK
     * preferences in one commit. If any key is missing, the JSONException is printed and nothing
     * is stored; failed responses leave the stored data unchanged.
     */
    public void getCpInfo() {
        updateUserinfoRequest = CPJsonObjectRequest.generatorLKJsonObjectRequest("milavan_guoguo_graborder_getcplist_response", getCpInfoParams(), new CPJsonObjectRequest.RequestHandler() {
            @Override
            public void onResponseSuccess(JSONObject response) {
                try {
                    CNSDK.instance().preferences().edit().putString("cpinfoversion", response.getString("version")).putString("cpinfo", response.getJSONObject("cp_list").getJSONArray("logistics_company_dto").toString()).commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseFailed(SimpleMsg errorMsg) {
            }
        });
        updateUserinfoRequest.setShouldCache(false);
        CNSDK.instance().requestQueue().add(updateUserinfoRequest);
        CNSDK.instance().locationService().updateLocation();
    }

    /**
     * The template array is stored only when template_list.sms_template exists, and the version
     * only together with it in a second commit, so the stored version never advances past a stored
     * list.
     */
    public void getTemplateList() {
        templateListRequest = CPJsonObjectRequest.generatorLKJsonObjectRequest("milavan_yima_sms_template_get_response", getTemplateListParams(), new CPJsonObjectRequest.RequestHandler() {
            @Override
            public void onResponseSuccess(JSONObject response) {
                try {
                    if (response != null) {
                        if (response.has("template_list")) {
                            if (response.getJSONObject("template_list").has("sms_template")) {
                                CNSDK.instance().preferences().edit().putString("template_list_info", response.getJSONObject("template_list").getJSONArray("sms_template").toString()).commit();
                                if (response.has("version")) {
                                    CNSDK.instance().preferences().edit().putString("template_version", response.getString("version")).commit();
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseFailed(SimpleMsg errorMsg) {
            }
        });
        templateListRequest.setShouldCache(false);
        CNSDK.instance().requestQueue().add(templateListRequest);
        CNSDK.instance().locationService().updateLocation();
    }

    public void login(Context activity, AccountListener listener) {

    }

    public void login(Context activity, AccountListener listener, int requestCode) {

    }

    public void login(Context activity) {

    }

    @Override
    public void logout() {
        // The uid is read before the keys are removed so the method can tell whether anyone was
        // logged in; apply() writes the removal asynchronously.
        int userId = id();
        prefs.edit().remove("uid").remove("token").remove("user").apply();
        if (userId != 0) {
            dispatchAccountChanged();
        }
    }

    @Override
    public void updateClientId() {
    }

    @Override
    public void saveSession(Session mSession) {
        // Listeners receive onProfileChanged from update first, then onAccountChanged.
        update(mSession);
        dispatchAccountChanged();
    }

    /**
     * The argument must be non-null because its getters are called directly. The full session JSON
     * is stored along with openId and sessionCode as separate strings, and commit() writes
     * synchronously before listeners are told.
     */
    public void update(Session mSession) {
        prefs.edit().putString("session", JSON.toJSONString(mSession))
                .putString("openId", mSession.getCnUserID())
                .putString("sessionCode", mSession.getSession())
                .commit();
        dispatchProfileChanged();
    }

    /**
     * The list is iterated directly, so a listener that adds or removes listeners from inside its
     * callback would cause a ConcurrentModificationException.
     */
    protected void dispatchAccountChanged() {
        for (WeakReference<AccountListener> l : listeners) {
            if (l.get() != null)
                l.get().onAccountChanged(this);
        }
    }

    protected void dispatchProfileChanged() {
        for (WeakReference<AccountListener> l : listeners) {
            if (l.get() != null)
                l.get().onProfileChanged(this);
        }
    }

    @Override
    public void addListener(AccountListener listener) {
        // Null is ignored. Duplicates are allowed, so a listener added twice is called twice per
        // event, and each removeListener call removes only one of its entries.
        if (listener != null) listeners.add(new WeakReference<AccountListener>(listener));
    }

    @Override
    public void removeListener(AccountListener listener) {
        // Listeners are matched by identity. The break right after the removal is required, since
        // continuing the for-each over the changed list would throw
        // ConcurrentModificationException.
        if (listener != null) {
            for (WeakReference<AccountListener> wl : listeners) {
                if (wl.get() == listener) {
                    listeners.remove(wl);
                    break;
                }
            }
        }
    }

    @Override
    public void refreshSelf() {
    }

    @Override
    public boolean isLogin() {
        // True only when a non-empty token is stored under "token".
        return !TextUtils.isEmpty(token());
    }

    @Override
    public void checkSession() {

    }

    @Override
    public void updateKeyAndSecret(String appKey, String appSecret) {
        // The values are kept in fields and also persisted under "appkey" and "appSecret" with a
        // synchronous commit.
        this.appKey = appKey;
        this.appSecret = appSecret;
        prefs.edit().putString("appkey", appKey).putString("appSecret", appSecret).commit();
    }

    private String appKey;
    private String appSecret;
}
