/*
 * Stand-in for the WindVane SDK's WebListenerEx (not served by any registry): hears a downloaded
 * resource.
 */
package android.taobao.windvane.connect;

import android.taobao.windvane.thread.LockObject;

import java.util.Map;

public interface WebListenerEx {
    void callback(byte[] data, Map<String, String> header, int type, LockObject lock);
}
