/*
 * Stand-in for the WindVane SDK's WVResult (not served by any registry): the answer to a page's
 * call, a ret code and data, as JSON.
 */
package android.taobao.windvane.jsbridge;

import org.json.JSONException;
import org.json.JSONObject;

public class WVResult {
    private final JSONObject json = new JSONObject();

    public void setResult(String ret) {
        addData("ret", ret);
    }

    public void addData(String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String toJsonString() {
        return json.toString();
    }
}
