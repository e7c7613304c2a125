/*
 * Stand-in for the WindVane SDK's ConnectManager (not served by any registry): no network here,
 * each connection ends at once with no data.
 */
package android.taobao.windvane.connect;

public class ConnectManager {
    private static final ConnectManager instance = new ConnectManager();

    public static ConnectManager getInstance() {
        return instance;
    }

    public void connect(String url, HttpConnectListener<HttpResponse> listener) {
        listener.onFinish(null, -1);
    }
}
