/*
 * Stand-in for the WindVane SDK's HttpResponse (not served by any registry): a response's status,
 * headers and body.
 */
package android.taobao.windvane.connect;

import java.util.HashMap;
import java.util.Map;

public class HttpResponse {
    private final Map<String, String> headers = new HashMap<String, String>();
    private int httpCode;
    private byte[] data;

    public Map<String, String> getHeaders() {
        return headers;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public byte[] getData() {
        return data;
    }
}
