/*
 * Stand-in for the WindVane SDK's HttpRequest (not served by any registry): a request's URL,
 * headers and whether it follows redirects.
 */
package android.taobao.windvane.connect;

import java.util.Map;

public class HttpRequest {
    private final String url;
    private Map<String, String> headers;
    private boolean redirect;

    public HttpRequest(String url) {
        this.url = url;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setRedirect(boolean redirect) {
        this.redirect = redirect;
    }
}
