/*
 * Stand-in for the tracking and print service (model/track/TrackingServer): it checks the app key
 * and the digest, builds each waybill's steps from the records uploaded to the main server, and
 * keeps the pushed print orders, refusing a second push of the same order id; it also serves the
 * QR-earn page for a courier's phone.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tracking {
    private final JSONObject seed;
    private final MainServer main;
    public final Map<String, JSONObject> orders = new LinkedHashMap<String, JSONObject>();

    public Tracking(JSONObject seed, MainServer main) {
        this.seed = seed;
        this.main = main;
    }

    private static JSONObject reply(String code, String message) {
        return Gateway.object("code", code, "message", message);
    }

    private boolean signed(Map<String, String> query) {
        String expected = Base64.getEncoder().encodeToString(MainServer.md5(seed.getString("app_key")
                + query.get("serviceCode") + query.get("params") + query.get("timestamp")
                + seed.getString("app_secret")).getBytes());
        return seed.getString("app_key").equals(query.get("appKey")) && expected.equals(query.get("digest"));
    }

    /**
     * The QR-earn page (service JumpAliQrPay, whose params are the courier's phone): the courier's
     * collection code for his bound account, or null for any other service.
     */
    public String page(Map<String, String> query) {
        if (!"JumpAliQrPay".equals(query.get("serviceCode"))) {
            return null;
        }
        MainServer.Courier courier = main.courierOf(query.get("params"));
        if (!signed(query) || courier == null || courier.payaccount == null) {
            return "<html><body><p>无法打开收款页</p></body></html>";
        }
        return "<html><body><p>" + courier.realname + " 的收款二维码</p><p>ttkpay://collect/" + courier.phone
                + "?account=" + courier.payaccount + "</p></body></html>";
    }

    public synchronized JSONObject handle(Map<String, String> query) {
        String service = query.get("serviceCode");
        String params = query.get("params");
        if (!signed(query)) {
            return reply("1003", "签名验证失败");
        }
        JSONObject request = JSON.parseObject(params);
        if ("ThridExpressTrack".equals(service)) {
            List<JSONObject> result = new ArrayList<JSONObject>();
            for (String billCode : request.getString("billcodes").split(",")) {
                JSONObject track = track(billCode);
                if (track != null) {
                    result.add(track);
                }
            }
            JSONObject reply = reply("1000", "成功");
            reply.put("result", result);
            return reply;
        }
        if ("Waybill_OrderPush".equals(service)) {
            JSONObject customer = seed.getJSONObject("print_customer");
            if (!customer.getString("cus").equals(request.getString("cus"))
                    || !customer.getString("password").equals(request.getString("password"))) {
                return reply("1002", "客户验证失败");
            }
            JSONObject order = request.getJSONObject("data");
            if (order == null || order.getString("orderId") == null) {
                return reply("1004", "缺少订单号");
            }
            if (orders.containsKey(order.getString("orderId"))) {
                return reply("1001", "订单号重复：" + order.getString("orderId"));
            }
            orders.put(order.getString("orderId"), order);
            return reply("1000", "成功");
        }
        return reply("1005", "未知的服务：" + service);
    }

    /** The steps of a waybill, newest first, or null when nothing was uploaded for it. */
    private JSONObject track(String billCode) {
        List<JSONObject> steps = new ArrayList<JSONObject>();
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String site = main.siteName();
        synchronized (main) {
            for (MainServer.Record record : main.records) {
                if (!billCode.equals(record.billCode)) {
                    continue;
                }
                String[] f = record.fields;
                String desc;
                switch (record.type) {
                    case "01": desc = "【" + site + "】已收件，收件员：" + f[1]; break;
                    case "04": desc = "【" + site + "】派件中，派件员：" + f[1]; break;
                    case "99": desc = "【" + site + "】已签收，签收人：" + f[12]; break;
                    case "07": desc = "【" + site + "】问题件，原因：" + f[9]; break;
                    case "08": desc = "【" + site + "】留仓，原因：" + f[9]; break;
                    default: desc = "【" + site + "】" + record.type; break;
                }
                steps.add(Gateway.object("time", time.format(new Date(record.time)), "desc", desc));
            }
        }
        steps.sort((a, b) -> b.getString("time").compareTo(a.getString("time")));
        if (steps.isEmpty()) {
            return null;
        }
        return Gateway.object("billcode", billCode, "traces", steps, "date", steps.get(0).getString("time"));
    }
}
