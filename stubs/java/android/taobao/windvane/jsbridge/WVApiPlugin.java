/*
 * Stand-in for the WindVane SDK's WVApiPlugin (not served by any registry): a plugin that pages
 * call through the JS bridge by the name it is registered under (WVPluginManager).
 */
package android.taobao.windvane.jsbridge;

import android.content.Context;

public abstract class WVApiPlugin {
    protected Context mContext;

    /** Runs the action with the page's parameters; false when the plugin has no such action. */
    public abstract boolean execute(String action, String params, WVCallBackContext callback);
}
