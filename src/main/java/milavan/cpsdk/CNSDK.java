/*
 * A lazily created singleton that holds the module's shared services. init stores the application
 * context, the key and secret, and creates the account service, the Volley request queue and the
 * location service. It also registers the WVRequest bridge plugin. initUserInfo then logs in
 * through the account service and sets the finished flag on success; logout clears the flag. Every
 * other accessor depends on init having run first.
 */
package milavan.cpsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.taobao.windvane.jsbridge.WVPluginManager;

import milavan.module.UserInfo;
import milavan.services.account.AccountService;
import milavan.services.account.BaseAccountService;
import milavan.services.account.LoginListener;
import milavan.services.location.DefaultLocationService;
import milavan.services.location.LocationService;
import milavan.webview.WVRequest;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The order-grabbing module's single entry: the host application calls init once, then
 * initUserInfo to sign the courier in to the order platform.
 */
public class CNSDK {
    private static CNSDK instance;

    private Context context;
    private String appKey;
    private String appSecret;
    private RequestQueue requestQueue;
    private AccountService accountService;
    private LocationService locationService;
    /**
     * True only between a successful login and the next init or logout.
     */
    private boolean initFinished;

    /**
     * Synchronized, so the first concurrent calls still create a single instance.
     */
    public static synchronized CNSDK instance() {
        if (instance == null) {
            instance = new CNSDK();
        }
        return instance;
    }

    public void init(Context context, String appKey, String appSecret) {
        // Only the application context is kept, so the singleton never holds on to an Activity.
        this.context = context.getApplicationContext();
        this.appKey = appKey;
        this.appSecret = appSecret;
        // A new init always clears the flag, so a new login is needed after it.
        initFinished = false;
        accountService = new BaseAccountService(this.context);
        accountService.updateKeyAndSecret(appKey, appSecret);
        requestQueue = Volley.newRequestQueue(this.context);
        locationService = new DefaultLocationService();
        // Registers the WVRequest class with the WindVane plugin manager under the name
        // "WVRequest".
        WVPluginManager.registerPlugin("WVRequest", WVRequest.class);
    }

    /**
     * Signs the courier in; the listener hears once, after the sign-in and the profile upload.
     */
    public void initUserInfo(UserInfo userInfo, final InitStatusChangeListener listener) {
        // The listener is called without a null check, so it must not be null.
        accountService.login(context, userInfo, new LoginListener() {
            @Override
            public void onLoginSuccess() {
                initFinished = true;
                listener.onInitSuccess();
            }

            @Override
            public void onLoginFailed(String errorMsg) {
                // A failed login leaves initFinished unchanged.
                listener.onInitFailed();
            }
        });
    }

    public boolean hasInitFinished() {
        return initFinished;
    }

    public void logout() {
        initFinished = false;
        accountService.logout();
    }

    public Context getApplicationContext() {
        return context;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public AccountService accountService() {
        return accountService;
    }

    public LocationService locationService() {
        return locationService;
    }

    public RequestQueue requestQueue() {
        return requestQueue;
    }

    public SharedPreferences preferences() {
        // The same private file, "cnsdk", every time; it needs init to have set the context.
        return context.getSharedPreferences("cnsdk", Context.MODE_PRIVATE);
    }

    public void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Uses LocalBroadcastManager, so the receiver only gets broadcasts sent within this app's
        // process.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }
}
