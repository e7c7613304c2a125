/*
 * Stand-in for the WindVane SDK's HttpConnectListener (not served by any registry): hears a
 * connection's end.
 */
package android.taobao.windvane.connect;

public abstract class HttpConnectListener<T> {
    public abstract void onFinish(T data, int retCode);
}
