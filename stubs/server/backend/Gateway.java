/*
 * Stand-in for the order platform's gateway (/router/rest) that the milavan module calls through
 * base/CPJsonObjectRequest. Every call is checked for the app key and the gateway's MD5 signature
 * (computed here again); each method works on couriers, orders, dispatch items and SMS records
 * kept in memory, seeded from seed.json.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public class Gateway {
    static final long NEW = 0, GRABBED = 20, TAKEN = 30, MAILNO_RETURNED = 40;

    /** A rule the call broke: is_success false with this message. */
    static class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    public static class Courier {
        public String cnUserId;
        JSONObject profile = new JSONObject();
        public JSONObject position;
        List<JSONObject> dispatch = new ArrayList<JSONObject>();
        List<JSONObject> cash = new ArrayList<JSONObject>();
        List<JSONObject> sendRecords = new ArrayList<JSONObject>();
    }

    private final JSONObject seed;
    private final String appKey;
    private final String appSecret;
    private final Map<String, Courier> couriers = new HashMap<String, Courier>(); // cp_code:cp_user_id
    private final Map<String, Courier> sessions = new HashMap<String, Courier>();
    private final Map<String, JSONObject> orders = new LinkedHashMap<String, JSONObject>();
    private final Map<String, String> packageCodes = new HashMap<String, String>();
    private final Map<String, Courier> grabbedBy = new HashMap<String, Courier>();
    private final Map<Long, JSONObject> messages = new HashMap<Long, JSONObject>();
    /** Phones that are switched off now (a test's): texts to them fail until they are on again. */
    public final Set<String> switchedOff = Collections.synchronizedSet(new HashSet<String>());
    private long nextId = 10001;

    public Gateway(JSONObject seed) {
        this.seed = seed;
        appKey = seed.getString("app_key");
        appSecret = seed.getString("app_secret");
        for (Object o : seed.getJSONArray("orders")) {
            JSONObject order = (JSONObject) ((JSONObject) o).clone();
            packageCodes.put(order.getString("order_id"), (String) order.remove("package_code"));
            orders.put(order.getString("order_id"), order);
        }
    }

    /** A sender publishes a new order like the seeded GO1001 (a test's call); the order. */
    public synchronized JSONObject publish() {
        JSONObject order = JSON.parseObject(orders.get("GO1001").toJSONString()); // a deep copy
        order.put("order_id", "GO" + (nextId++));
        order.put("order_status", NEW);
        order.put("create_time", System.currentTimeMillis());
        orders.put(order.getString("order_id"), order);
        packageCodes.put(order.getString("order_id"), packageCodes.get("GO1001"));
        return order;
    }

    /** The courier of K_TTKD with this user id grabs the order, as his app would (a test's call). */
    public synchronized void grabFor(String cpUserId, String orderId) {
        Courier courier = couriers.get("K_TTKD:" + cpUserId);
        if (courier == null) {
            courier = new Courier();
            courier.cnUserId = String.valueOf(nextId++);
            couriers.put("K_TTKD:" + cpUserId, courier);
        }
        applyOrder(Collections.singletonMap("order_id", orderId), courier);
    }

    /**
     * The courier of K_TTKD with this user id grabbed the order, picked it up and sent back its
     * mail number, all that many days ago (a test's call: his history).
     */
    public synchronized void finishedFor(String cpUserId, String orderId, int daysAgo) {
        grabFor(cpUserId, orderId);
        Courier courier = couriers.get("K_TTKD:" + cpUserId);
        Map<String, String> p = new HashMap<String, String>();
        p.put("order_id", orderId);
        p.put("package_code", packageCodes.get(orderId));
        takePackage(p, courier);
        p.put("mail_no", "SF" + orderId);
        p.put("cp_code", "SF");
        submitMailNo(p, courier);
        long when = System.currentTimeMillis() - daysAgo * 24 * 3600 * 1000L;
        for (String time : new String[]{"apply_order_time", "take_package_time", "submit_mailno_time"}) {
            order(orderId).put(time, when);
        }
    }

    /** The sender pays for the order online (a test's call); the order as the pay push carries it. */
    public synchronized JSONObject pay(String orderId) {
        JSONObject order = order(orderId);
        order.put("pay_state", 1);
        return order;
    }

    /** The sender cancels the order (a test's call); the order as the cancel push carries it. */
    public synchronized JSONObject cancel(String orderId) {
        JSONObject order = order(orderId);
        order.put("order_status", -1L);
        order.put("order_status_desc", "cancelled");
        return order;
    }

    /** The courier signed in as cp_code and cp_user_id, or null. */
    public synchronized Courier courier(String cpCode, String cpUserId) {
        return couriers.get(cpCode + ":" + cpUserId);
    }

    public synchronized JSONObject handle(TreeMap<String, String> params) {
        String method = params.get("method");
        if (!appKey.equals(params.get("app_key"))) {
            return error(29, "Invalid app Key");
        }
        if (!sign(params).equals(params.get("sign"))) {
            return error(25, "Invalid signature");
        }
        JSONObject answer = new JSONObject();
        try {
            answer.put("is_success", true);
            answer.put("data", call(method, params, sessions.get(params.get("session_code"))));
        } catch (Refused e) {
            answer.put("is_success", false);
            answer.put("status_message", e.getMessage());
        }
        JSONObject response = new JSONObject();
        response.put(method.replace('.', '_') + "_response", answer);
        return response;
    }

    private String sign(TreeMap<String, String> params) {
        StringBuilder text = new StringBuilder(appSecret);
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!"sign".equals(e.getKey())) {
                text.append(e.getKey()).append(e.getValue());
            }
        }
        text.append(appSecret);
        return md5(text.toString());
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject error(int code, String msg) {
        JSONObject error = new JSONObject();
        error.put("code", code);
        error.put("msg", msg);
        JSONObject response = new JSONObject();
        response.put("error_response", error);
        return response;
    }

    private JSONObject call(String method, Map<String, String> p, Courier me) {
        if ("milavan.member.login.check".equals(method)) {
            return login(p);
        }
        if (me == null) {
            throw new Refused("invalid session");
        }
        switch (method) {
            case "milavan.member.regiser.userinfo.add": return addUserInfo(p, me);
            case "milavan.guoguo.graborder.getcplist":
                return object("version", seed.getString("cp_version"),
                        "cp_list", object("logistics_company_dto", seed.getJSONArray("cp_list")));
            case "milavan.yima.sms.template.get":
                return object("version", seed.getString("template_version"),
                        "template_list", object("sms_template", seed.getJSONArray("templates")));
            case "milavan.guoguo.graborder.adduserposition":
                me.position = object("longitude", p.get("longitude"), "latitude", p.get("latitude"),
                        "position_precision", p.get("position_precision"));
                return new JSONObject();
            case "milavan.guoguo.graborder.getavailableorderlist": return availableOrders();
            case "milavan.guoguo.courier.getrewardtip": return seed.getJSONObject("reward_tip");
            case "milavan.guoguo.graborder.applyorder": return applyOrder(p, me);
            case "milavan.guoguo.graborder.querymyorders": return myOrders(p, me);
            case "milavan.guoguo.graborder.queryorderdetailinfo": return orderDetail(p, me);
            case "milavan.guoguo.graborder.takepackage": return takePackage(p, me);
            case "milavan.guoguo.graborder.submitmailnowithcpcode": return submitMailNo(p, me);
            case "milavan.guoguo.delivery.userinfo": return postman(me);
            case "milavan.guoguo.courier.queryweekgrasprecord": return weekRecords(p, me);
            case "milavan.guoguo.accout.income": return income(p, me);
            case "milavan.guoguo.accout.cash": return cash(p, me);
            case "milavan.yima.dispatch.list.get": return dispatchList(me, null, p);
            case "milavan.yima.dispatch.list.specified.get":
                return dispatchList(me, Arrays.asList(p.get("order_ids").split(",")), p);
            case "milavan.yima.dispatch.order.status.update":
                if ("1".equals(p.get("status"))) {
                    dispatchItem(me, p.get("order_id")).put("finished", true);
                }
                return new JSONObject();
            case "milavan.yima.dispatch.notification.gettip": return seed.getJSONObject("dispatch_tip");
            case "milavan.yima.sms.send": return sendSms(p, me);
            case "milavan.yima.sms.getsendrecord": return page(me.sendRecords, p.get("next_start_id"), "send_record_list", "yima_send_record_dto");
            case "milavan.yima.sms.getsmsrecord": return smsRecords(p, me);
            case "milavan.yima.sms.sendrepeat": return sendAgain(p, me);
            default: throw new Refused("unknown method " + method);
        }
    }

    static JSONObject object(Object... keysAndValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    private JSONObject login(Map<String, String> p) {
        String cpCode = p.get("cp_code");
        boolean known = false;
        for (Object cp : seed.getJSONArray("cp_list")) {
            known |= ((JSONObject) cp).getString("cp_code").equals(cpCode);
        }
        if (!known || p.get("cp_user_id") == null || p.get("cp_user_id").isEmpty()) {
            throw new Refused("unknown courier company or courier");
        }
        String key = cpCode + ":" + p.get("cp_user_id");
        Courier me = couriers.get(key);
        if (me == null) {
            me = new Courier();
            me.cnUserId = String.valueOf(nextId++);
            JSONArray items = seed.getJSONObject("dispatch").getJSONArray(key);
            for (int i = 0; items != null && i < items.size(); i++) {
                me.dispatch.add((JSONObject) items.getJSONObject(i).clone());
            }
            couriers.put(key, me);
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, me);
        String nonce = UUID.randomUUID().toString().substring(0, 8);
        String timestamp = String.valueOf(System.currentTimeMillis());
        return object("cp_session", object("cn_user_id", me.cnUserId, "session_id", session),
                "signature_do", object("app_token", UUID.randomUUID().toString(), "domain", "guoguo",
                        "nonce", nonce, "timestamp", timestamp,
                        "signature", md5(nonce + me.cnUserId + timestamp + appSecret)));
    }

    private JSONObject addUserInfo(Map<String, String> p, Courier me) {
        if (!me.cnUserId.equals(p.get("account_id"))) {
            throw new Refused("account does not match the session");
        }
        if (isEmpty(p.get("name")) || isEmpty(p.get("mobile"))) {
            throw new Refused("name and mobile are required");
        }
        for (String field : new String[]{"name", "mobile", "alipay_account", "avatar_url", "duty", "company",
                "work_station", "company_type", "employee_no", "city", "cp_code", "cp_user_id"}) {
            if (p.containsKey(field)) {
                me.profile.put(field, p.get(field));
            }
        }
        return (JSONObject) me.profile.clone(); // the profile as it now stands
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private JSONObject availableOrders() {
        List<JSONObject> open = new ArrayList<JSONObject>();
        for (JSONObject order : orders.values()) {
            if (order.getLongValue("order_status") == NEW && !grabbedBy.containsKey(order.getString("order_id"))) {
                open.add(order);
            }
        }
        return object("list_result", listResult(open, true, 0));
    }

    private static JSONObject listResult(List<JSONObject> items, boolean end, long next) {
        return object("is_end", end, "next_start_id", next, "list", object("order_info", items));
    }

    private JSONObject order(String orderId) {
        JSONObject order = orders.get(orderId);
        if (order == null) {
            throw new Refused("no such order: " + orderId);
        }
        return order;
    }

    private JSONObject myOrder(String orderId, Courier me) {
        JSONObject order = order(orderId);
        if (grabbedBy.get(orderId) != me) {
            throw new Refused("order " + orderId + " is not yours");
        }
        return order;
    }

    private static JSONObject operated(JSONObject order, String error) {
        return error == null ? object("success", true, "order_info", order) : object("success", false, "error_msg", error);
    }

    private JSONObject applyOrder(Map<String, String> p, Courier me) {
        JSONObject order = order(p.get("order_id"));
        if (grabbedBy.containsKey(order.getString("order_id")) || order.getLongValue("order_status") != NEW) {
            return operated(null, "the order has been taken by another courier");
        }
        grabbedBy.put(order.getString("order_id"), me);
        order.put("order_status", GRABBED);
        order.put("order_status_desc", "waiting for pick-up");
        order.put("user_id", me.cnUserId);
        order.put("apply_order_time", System.currentTimeMillis());
        return operated(order, null);
    }

    private List<JSONObject> ordersOf(Courier me) {
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (JSONObject order : orders.values()) {
            if (grabbedBy.get(order.getString("order_id")) == me) {
                mine.add(0, order);
            }
        }
        return mine;
    }

    /** Orders being collected first, then the finished, then the cancelled. */
    private static int rank(JSONObject order) {
        return order.getLongValue("order_status") < 0 ? 2 : finished(order) ? 1 : 0;
    }

    private JSONObject myOrders(Map<String, String> p, Courier me) {
        List<JSONObject> mine = ordersOf(me);
        mine.sort((a, b) -> rank(a) - rank(b));
        int size = Integer.parseInt(p.get("pagesize"));
        int index = Math.max(1, Integer.parseInt(p.get("pageindex")));
        int from = Math.min((index - 1) * size, mine.size());
        int to = Math.min(from + size, mine.size());
        return object("list_result", listResult(mine.subList(from, to), to == mine.size(), to == mine.size() ? 0 : index + 1));
    }

    private JSONObject orderDetail(Map<String, String> p, Courier me) {
        JSONObject order = myOrder(p.get("order_id"), me);
        long minutes = order.getIntValue("time_type") == 0 ? 30 : 120;
        return object("cancel", String.valueOf(order.getLongValue("order_status") < 0), "order_info", order,
                "wither_evaluate", "", "predict_got_date", minutes * 60 * 1000);
    }

    private JSONObject takePackage(Map<String, String> p, Courier me) {
        JSONObject order = myOrder(p.get("order_id"), me);
        if (order.getLongValue("order_status") != GRABBED) {
            return operated(null, "the package of this order is not waiting for pick-up");
        }
        if (!packageCodes.get(order.getString("order_id")).equals(p.get("package_code"))) {
            return operated(null, "wrong package code");
        }
        order.put("order_status", TAKEN);
        order.put("order_status_desc", "picked up");
        order.put("take_package_time", System.currentTimeMillis());
        return operated(order, null);
    }

    private JSONObject submitMailNo(Map<String, String> p, Courier me) {
        JSONObject order = myOrder(p.get("order_id"), me);
        String cpName = null;
        for (Object cp : seed.getJSONArray("cp_list")) {
            if (((JSONObject) cp).getString("cp_code").equals(p.get("cp_code"))) {
                cpName = ((JSONObject) cp).getString("cp_name");
            }
        }
        if (order.getLongValue("order_status") != TAKEN) {
            return operated(null, "the package has not been picked up");
        }
        if (cpName == null || isEmpty(p.get("mail_no"))) {
            return operated(null, "a mail number and a known company are required");
        }
        order.put("order_status", MAILNO_RETURNED);
        order.put("order_status_desc", "finished");
        order.put("has_finished", true);
        order.put("package_mail_no", p.get("mail_no"));
        order.put("package_cp_name", cpName);
        order.put("submit_mailno_time", System.currentTimeMillis());
        order.put("real_price", order.getDoubleValue("price"));
        return operated(order, null);
    }

    /** Local midnight of the day the calendar holds. */
    private static long midnight(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static long weekStart(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        if (midnight(c) > time) {
            c.add(Calendar.DATE, -7);
        }
        return c.getTimeInMillis();
    }

    private static boolean finished(JSONObject order) {
        return order.getBooleanValue("has_finished");
    }

    private JSONObject postman(Courier me) {
        long thisWeek = weekStart(System.currentTimeMillis());
        int taken = 0, grabbedThisWeek = 0, takenThisWeek = 0;
        for (JSONObject order : ordersOf(me)) {
            boolean isTaken = order.getLongValue("order_status") >= TAKEN;
            taken += isTaken ? 1 : 0;
            if (order.getLongValue("apply_order_time") >= thisWeek) {
                grabbedThisWeek++;
                takenThisWeek += isTaken ? 1 : 0;
            }
        }
        return object("user_id", me.cnUserId, "name", me.profile.getString("name"),
                "avatar_url", me.profile.getString("avatar_url"), "times_of_take_package", taken,
                "rate_of_take_package_per_weak", grabbedThisWeek == 0 ? 0 : (double) takenThisWeek / grabbedThisWeek,
                "rate_of_good_remarks", seed.getString("good_remarks_rate"),
                "total_deposit", money(balance(me)));
    }

    private JSONObject weekRecords(Map<String, String> p, Courier me) {
        TreeMap<Long, int[]> weeks = new TreeMap<Long, int[]>(); // week start -> grabbed, finished
        long thisWeek = weekStart(System.currentTimeMillis());
        weeks.put(thisWeek, new int[2]);
        for (JSONObject order : ordersOf(me)) {
            long week = weekStart(order.getLongValue("apply_order_time"));
            if (!weeks.containsKey(week)) {
                weeks.put(week, new int[2]);
            }
            weeks.get(week)[0]++;
            weeks.get(week)[1] += finished(order) ? 1 : 0;
        }
        SimpleDateFormat day = new SimpleDateFormat("MM.dd");
        List<JSONObject> records = new ArrayList<JSONObject>();
        for (Map.Entry<Long, int[]> w : weeks.descendingMap().entrySet()) {
            int[] n = w.getValue();
            records.add(object("week_period", day.format(new Date(w.getKey())) + "-"
                            + day.format(new Date(w.getKey() + 6 * 24 * 3600 * 1000L)),
                    "grasp_count", String.valueOf(n[0]),
                    "grasp_rate", n[0] == 0 ? "0%" : (100 * n[1] / n[0]) + "%",
                    "reach", n[0] >= seed.getIntValue("weekly_grasp_target"),
                    "is_current_week", w.getKey() == thisWeek));
        }
        int size = Integer.parseInt(p.get("pagesize"));
        int index = Math.max(1, Integer.parseInt(p.get("pageindex")));
        int from = Math.min((index - 1) * size, records.size());
        int to = Math.min(from + size, records.size());
        return object("is_end", to == records.size(), "next_start_id", to == records.size() ? 0 : index + 1,
                "list", object("grasp_info", records.subList(from, to)));
    }

    private static double income(JSONObject order) {
        return order.getDoubleValue("real_price") + order.getDoubleValue("added_price") + order.getDoubleValue("reward");
    }

    private double balance(Courier me) {
        double balance = 0;
        for (JSONObject order : ordersOf(me)) {
            balance += finished(order) ? income(order) : 0;
        }
        for (JSONObject cash : me.cash) {
            balance -= cash.getDoubleValue("amount");
        }
        return balance;
    }

    static String money(double amount) {
        return String.format("%.2f", amount);
    }

    private JSONObject income(Map<String, String> p, Courier me) {
        List<JSONObject> lines = new ArrayList<JSONObject>();
        double total = 0, today = 0;
        long dayStart = midnight(Calendar.getInstance()); // today
        for (JSONObject order : ordersOf(me)) {
            if (finished(order)) {
                total += income(order);
                today += order.getLongValue("submit_mailno_time") >= dayStart ? income(order) : 0;
                lines.add(object("type", "ORDER", "description", order.getString("package_detail"),
                        "basic_income", money(order.getDoubleValue("real_price") + order.getDoubleValue("added_price")),
                        "sender_name", order.getJSONObject("sender").getString("name"),
                        "occur_time", order.getLongValue("submit_mailno_time"),
                        "order_reward", object("description", order.getString("reward_desc"), "reward", money(order.getDoubleValue("reward")))));
            }
        }
        for (JSONObject cash : me.cash) {
            lines.add(object("type", "CASH", "description", "cash", "basic_income", money(cash.getDoubleValue("amount")),
                    "occur_time", cash.getLongValue("time")));
        }
        lines.sort((a, b) -> Long.compare(b.getLongValue("occur_time"), a.getLongValue("occur_time")));
        int start = p.get("start_index") == null ? 0 : Integer.parseInt(p.get("start_index"));
        int from = Math.min(start, lines.size());
        int to = Math.min(from + Integer.parseInt(p.get("limit")), lines.size());
        return object("total_deposit", money(balance(me)), "total_income", money(total), "day_income", money(today),
                "freeze_subsidy_income", money(0), "list_result", object("is_end", to == lines.size(),
                        "next_start_id", to == lines.size() ? 0 : to, "list", object("statement", lines.subList(from, to))));
    }

    private JSONObject cash(Map<String, String> p, Courier me) {
        double amount;
        try {
            amount = Double.parseDouble(p.get("money"));
        } catch (RuntimeException e) {
            amount = 0;
        }
        if (!(amount > 0)) {
            return object("result", false, "cash_error_message", "the amount must be more than 0");
        }
        if (amount > balance(me) + 1e-9) {
            return object("result", false, "cash_error_message", "the amount is more than the balance " + money(balance(me)));
        }
        me.cash.add(object("amount", amount, "time", System.currentTimeMillis()));
        return object("result", true);
    }

    private JSONObject dispatchItem(Courier me, String orderId) {
        for (JSONObject item : me.dispatch) {
            if (item.getString("order_id").equals(orderId)) {
                return item;
            }
        }
        throw new Refused("no such dispatch item: " + orderId);
    }

    private JSONObject dispatchList(Courier me, List<String> only, Map<String, String> p) {
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (JSONObject item : me.dispatch) {
            if (item.getBooleanValue("finished") || (only != null && !only.contains(item.getString("order_id")))) {
                continue;
            }
            JSONObject shown = (JSONObject) item.clone();
            shown.remove("lng");
            shown.remove("lat");
            if (p.get("longitude") != null && item.containsKey("lng")) {
                shown.put("distance", Math.round(distance(Double.parseDouble(p.get("latitude")),
                        Double.parseDouble(p.get("longitude")), item.getDoubleValue("lat"), item.getDoubleValue("lng"))));
            }
            items.add(shown);
        }
        return object("doc_dispatch_item_list", object("is_end", true, "next_start_id", 0, "doc_daily_dispatch_item", items));
    }

    /** Metres between two points on the earth. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Why a text to this phone fails now, or "" when it goes through. */
    private String refusal(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            return "the phone number is not a mobile number";
        }
        return switchedOff.contains(phone) ? "the phone is switched off" : "";
    }

    /**
     * No text is sent here: each message is only recorded, and it counts as failed only when the
     * phone is not 1 followed by ten digits or is listed in switchedOff, whereas a real SMS
     * service learns of failures from the phone network.
     */
    private JSONObject sendSms(Map<String, String> p, Courier me) {
        JSONObject paras = JSON.parseObject(p.get("paras"));
        JSONObject template = null;
        for (Object t : seed.getJSONArray("templates")) {
            if (((JSONObject) t).getString("template_id").equals(paras.getString("templateId"))) {
                template = (JSONObject) t;
            }
        }
        if (template == null) {
            throw new Refused("no such template: " + paras.getString("templateId"));
        }
        String content = template.getString("content");
        JSONObject values = paras.getJSONObject("content");
        for (String title : values.keySet()) {
            content = content.replace("$" + title + "$", values.getString(title));
        }
        long sendId = nextId++;
        int failed = 0;
        List<JSONObject> sent = new ArrayList<JSONObject>();
        for (Object id : paras.getJSONArray("orderIdList")) {
            JSONObject item = dispatchItem(me, (String) id);
            String refusal = refusal(item.getString("receiver_phone"));
            boolean works = refusal.isEmpty();
            failed += works ? 0 : 1;
            item.put("notification_count", item.getIntValue("notification_count") + 1);
            JSONObject message = object("id", nextId++, "send_id", sendId, "mail_no", item.getString("mail_no"),
                    "phone", item.getString("receiver_phone"), "receiver_name", item.getString("receiver_name"),
                    "address", item.getString("receiver_address"), "failed", !works,
                    "failed_desc", refusal);
            messages.put(message.getLong("id"), message);
            sent.add(message);
        }
        long now = System.currentTimeMillis();
        me.sendRecords.add(0, object("id", sendId, "child_template_context", content,
                "child_template_name", paras.getString("templateName"), "template_name", template.getString("title"),
                "failed_num", failed, "total_num", sent.size(), "gmt_create", now,
                "template_color", template.getIntValue("color"),
                "time_desc", new SimpleDateFormat("yyyy-MM-dd").format(new Date(now)), "messages", sent));
        return new JSONObject();
    }

    private JSONObject sendRecord(Courier me, long sendId) {
        for (JSONObject record : me.sendRecords) {
            if (record.getLongValue("id") == sendId) {
                return record;
            }
        }
        throw new Refused("no such send record: " + sendId);
    }

    /** A page of ten from the offset next_start_id, with the rows under listKey.rowKey. */
    private static JSONObject page(List<JSONObject> rows, String nextStartId, String listKey, String rowKey) {
        int from = Math.min(nextStartId == null ? 0 : Integer.parseInt(nextStartId), rows.size());
        int to = Math.min(from + 10, rows.size());
        List<JSONObject> shown = new ArrayList<JSONObject>();
        for (JSONObject row : rows.subList(from, to)) {
            JSONObject copy = (JSONObject) row.clone();
            copy.remove("messages");
            shown.add(copy);
        }
        return object("is_end", to == rows.size(), "next_start_id", to == rows.size() ? 0 : to, listKey, object(rowKey, shown));
    }

    @SuppressWarnings("unchecked")
    private JSONObject smsRecords(Map<String, String> p, Courier me) {
        List<JSONObject> sent = (List<JSONObject>) sendRecord(me, Long.parseLong(p.get("send_id"))).get("messages");
        return page(sent, p.get("next_start_id"), "list", "yima_message_record_dto");
    }

    private JSONObject sendAgain(Map<String, String> p, Courier me) {
        JSONObject message = messages.get(Long.parseLong(p.get("repeat_id")));
        if (message == null) {
            throw new Refused("no such message: " + p.get("repeat_id"));
        }
        JSONObject record = sendRecord(me, message.getLongValue("send_id"));
        if (!message.getBooleanValue("failed")) {
            throw new Refused("the message was sent already");
        }
        if (!refusal(message.getString("phone")).isEmpty()) {
            throw new Refused(refusal(message.getString("phone")));
        }
        // A resend only marks the message as sent and lowers the record's failed_num by one; no
        // text goes out here, unlike a real resend.
        message.put("failed", false);
        message.put("failed_desc", "");
        record.put("failed_num", record.getIntValue("failed_num") - 1);
        return new JSONObject();
    }
}
