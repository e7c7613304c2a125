package android.taobao.windvane.jsbridge;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.taobao.windvane.config.GlobalConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * HybridApp JsApi广播分发器{@link WVJsApiRegisterBroadcastManager} 处理JavaApi注册，卸载时的广播分发。
 * 接收者在构造时实例化，通知时直接同步调用其 onReceive。
 */
public class WVJsApiRegisterBroadcastManager {
    /**
     * Filled only by the constructor and iterated by both notify methods; nothing changes it
     * afterwards.
     */
    private final List<BroadcastReceiver> mPriorityAppStateReceiver;
    public static final String ACTION = "com.taobao.intent.action.WINDVANE_ACTION";
    public static final String TODO = "todo";
    public static final String REGISTER = "register";
    public static final String UNREGISTER = "unregister";

    /**
     * 查找本应用中监听 {@link #ACTION} 的接收者并逐个实例化。
     */
    public WVJsApiRegisterBroadcastManager() {
        mPriorityAppStateReceiver = new ArrayList<BroadcastReceiver>();
        PackageManager pm = GlobalConfig.context.getPackageManager();
        Intent intent = new Intent();
        // Limiting the query to this package keeps receivers declared by other apps out of the
        // list.
        intent.setPackage(GlobalConfig.context.getPackageName());
        intent.setAction(WVJsApiRegisterBroadcastManager.ACTION);
        List<ResolveInfo> info_state = pm.queryBroadcastReceivers(intent, 32);
        for (ResolveInfo info : info_state) {
            try {
                // Receivers are built by reflection through their no-argument constructor, so each
                // class needs an accessible one. A class that cannot be found or created is logged
                // and skipped, and the remaining receivers are still added.
                Class<?> cls = Class.forName(info.activityInfo.name);
                mPriorityAppStateReceiver.add((BroadcastReceiver) cls.newInstance());
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 向所有接收者分发注册通知。
     */
    public void notifyWVApiRegister() {
        Intent intent = new Intent();
        intent.setAction(ACTION);
        intent.putExtra(TODO, REGISTER);
        for (BroadcastReceiver receiver : mPriorityAppStateReceiver) {
            // Receivers are called synchronously in list order. Any exception thrown by one of
            // them stops the loop and propagates to the caller.
            receiver.onReceive(GlobalConfig.context, intent);
        }
    }

    /**
     * 向所有接收者分发注销通知。
     */
    public void notifyWVApiunRegister() {
        Intent intent = new Intent();
        intent.setAction(ACTION);
        intent.putExtra(TODO, UNREGISTER);
        for (BroadcastReceiver receiver : mPriorityAppStateReceiver) {
            receiver.onReceive(GlobalConfig.context, intent);
        }
    }
}
