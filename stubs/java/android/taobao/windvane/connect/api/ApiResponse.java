/*
 * Stand-in for the WindVane SDK's ApiResponse (not served by any registry): it reads
 * {"success": ..., "data": {...}}; text that is not such JSON, or none, is no success.
 */
package android.taobao.windvane.connect.api;

import org.json.JSONObject;

public class ApiResponse {
    public boolean success;
    public JSONObject data;

    public ApiResponse parseJsonResult(String content) {
        try {
            JSONObject json = new JSONObject(content);
            success = json.optBoolean("success");
            data = json.optJSONObject("data");
        } catch (Exception e) {
            success = false;
        }
        return this;
    }
}
