/*
 * Stand-in for the WindVane SDK's HttpConnector (not served by any registry): no network here,
 * every request comes back with no response.
 */
package android.taobao.windvane.connect;

public class HttpConnector {
    public HttpResponse syncConnect(HttpRequest request) {
        return null;
    }
}
