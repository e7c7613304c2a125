/*
 * Stand-in for the WindVane SDK's WVPluginManager (not served by any registry): the registry of
 * the plugins that pages may call, by name.
 */
package android.taobao.windvane.jsbridge;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WVPluginManager {
    private static final Map<String, Class<? extends WVApiPlugin>> plugins =
            new ConcurrentHashMap<String, Class<? extends WVApiPlugin>>();

    public static void registerPlugin(String name, Class<? extends WVApiPlugin> plugin) {
        plugins.put(name, plugin);
    }

    /** A new instance of the plugin registered under the name, or null. */
    static WVApiPlugin createPlugin(String name) {
        Class<? extends WVApiPlugin> plugin = name == null ? null : plugins.get(name);
        if (plugin == null) {
            return null;
        }
        try {
            return plugin.newInstance();
        } catch (Exception e) {
            return null;
        }
    }
}
