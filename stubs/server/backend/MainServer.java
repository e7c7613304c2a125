/*
 * Stand-in for the app's main server (network/Server, whose class comment gives the protocol):
 * couriers register with a code sent to their phone and log in from the device they registered
 * on; the site's reference tables go out in DataResponse's record format (the pack areas as a
 * zip); bill records and photos are stored as uploaded and counted back; the wallet keeps balances
 * and trades. State is in memory, seeded from the "main" part of seed.json.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MainServer {
    /** Widths in GBK bytes of the upload record's fields (network/UploadRequest.SIZES). */
    static final int[] SIZES = {2, 14, 14, 1, 1, 16, 15, 8, 1, 10, 8, 10, 14, 8, 15, 15, 10, 9, 14};

    /** A broken rule: resultcode "1" with this text. */
    static class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    /** A courier as registered: his phone, site, employee, password, device and wallet. */
    public static class Courier {
        String phone, sitecode, empcode, password, imei;
        String payaccount, paypassword, qrypassword, realname, picture1 = "";
        BigDecimal pai = BigDecimal.ZERO, yun = BigDecimal.ZERO;
        final List<String> trades = new ArrayList<String>();

        String longEmpCode() {
            return sitecode + "." + empcode;
        }
    }

    /** One uploaded record: its type ("01" receipt ... "99" sign), bill code and fields. */
    public static class Record {
        public String type, billCode;
        public long time;
        public String[] fields;
        Courier courier;
    }

    public static class Trade {
        public String status = "WAIT_BUYER_PAY";
        public int queries; // how often the app asked for the status
        String money, billcode;
    }

    private final JSONObject seed;
    private final String baseUrl;
    private final Map<String, Courier> couriers = new LinkedHashMap<String, Courier>(); // by phone
    private final Map<String, String> codes = new HashMap<String, String>(); // phone -> code
    public final List<Record> records = new ArrayList<Record>();
    public final Map<String, List<byte[]>> photos = new HashMap<String, List<byte[]>>(); // bill code -> photos
    public final Map<String, Trade> trades = new HashMap<String, Trade>();
    private final Random random = new Random();
    private long nextBill;
    private long nextTrade = 1;
    private long nextFile = 1;

    public MainServer(JSONObject seed, String baseUrl) {
        this.seed = seed;
        this.baseUrl = baseUrl;
        nextBill = seed.getLongValue("next_ewaybill");
        // The new version's package: what the upgrade downloads (a stand-in's bytes, not an app).
        byte[] apk = new byte[64 * 1024];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        files.put(seed.getJSONObject("version").getString("file"), apk);
        for (Object o : seed.getJSONArray("couriers")) {
            JSONObject c = (JSONObject) o;
            Courier courier = new Courier();
            courier.phone = c.getString("phone");
            courier.sitecode = c.getString("sitecode");
            courier.empcode = c.getString("empcode");
            courier.password = c.getString("password");
            courier.imei = c.getString("imei");
            JSONObject wallet = c.getJSONObject("wallet");
            if (wallet != null) {
                courier.payaccount = wallet.getString("payaccount");
                courier.paypassword = md5(wallet.getString("paypassword"));
                courier.qrypassword = md5(wallet.getString("qrypassword"));
                courier.realname = wallet.getString("realname");
                courier.pai = new BigDecimal(wallet.getString("pai"));
                courier.yun = new BigDecimal(wallet.getString("yun"));
                // Earlier trades, dated so many days before the server started.
                for (Object t : wallet.getJSONArray("trades")) {
                    JSONObject trade = (JSONObject) t;
                    String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(
                            new Date(System.currentTimeMillis() - trade.getLongValue("days_ago") * 86400000L));
                    courier.trades.add(String.join("|", time, "T" + (nextTrade++), trade.getString("deal"),
                            trade.getString("fee"), trade.getString("money"), trade.getString("desc")));
                }
            }
            couriers.put(courier.phone, courier);
        }
    }

    public String siteName() {
        return seed.getJSONObject("site").getString("name");
    }

    synchronized Courier courierOf(String phone) {
        return couriers.get(phone);
    }

    /** The code last sent to the phone (what the courier reads in his text message). */
    public synchronized String codeFor(String phone) {
        return codes.get(phone);
    }

    /** The payment service's side: the buyer paid the trade. */
    public synchronized void markPaid(String outTradeNo) {
        trades.get(outTradeNo).status = "TRADE_SUCCESS";
    }

    public synchronized JSONObject handle(String method, JSONObject request) {
        JSONObject reply;
        try {
            reply = call(method, request);
            reply.put("resultcode", "0");
        } catch (Refused e) {
            reply = new JSONObject();
            reply.put("resultcode", "1");
            reply.put("resultdesc", e.getMessage());
        }
        return reply;
    }

    static String md5(String text) {
        return Gateway.md5(text).toLowerCase();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private JSONObject call(String method, JSONObject r) {
        switch (method) {
            case "GetIdentifyCode": return identifyCode(r);
            case "Register": return register(r);
            case "CheckLogin": return login(r);
            case "UpdatePayAccount": return updatePayAccount(r);
            case "GetVersion":
                JSONObject version = (JSONObject) seed.getJSONObject("version").clone();
                version.put("url", baseUrl + "/download/" + version.remove("file"));
                version.put("servertime", now());
                return version;
            case "FacePay": return facePay(r);
            case "QueryFacePay":
                trade(r).queries++;
                return Gateway.object("trade_status", trade(r).status);
            case "CancelFacePay":
                trade(r).status = "TRADE_CLOSED";
                return Gateway.object("retry_flag", "N", "action", "close");
            default:
                return userCall(method, r, courier(r));
        }
    }

    /** The courier whose site, employee code ("site.emp") and password the request carries. */
    private Courier courier(JSONObject r) {
        for (Courier c : couriers.values()) {
            if (c.longEmpCode().equals(r.getString("empcode")) && c.password.equals(r.getString("password"))) {
                return c;
            }
        }
        throw new Refused("用户验证失败，请重新登录");
    }

    private JSONObject identifyCode(JSONObject r) {
        String phone = r.getString("mobile");
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new Refused("手机号码格式不正确");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[backend] text message to " + phone + ": your code is " + code);
        return new JSONObject();
    }

    private void checkCode(JSONObject r) {
        String code = codes.get(r.getString("mobile"));
        if (code == null || !code.equals(r.getString("checkcode"))) {
            throw new Refused("验证码错误");
        }
        codes.remove(r.getString("mobile"));
    }

    private JSONArray employee(String longEmpCode) {
        for (Object e : seed.getJSONArray("employees")) {
            if (((JSONArray) e).getString(0).equals(longEmpCode)) {
                return (JSONArray) e;
            }
        }
        return null;
    }

    private JSONObject register(JSONObject r) {
        String phone = r.getString("mobile");
        String sitecode = r.getString("sitecode");
        String longEmpCode = r.getString("empcode");
        if (!seed.getJSONObject("site").getString("code").equals(sitecode) || employee(longEmpCode) == null
                || !longEmpCode.startsWith(sitecode + ".")) {
            throw new Refused("网点或员工编号不存在");
        }
        if (couriers.containsKey(phone)) {
            throw new Refused("此手机已经注册");
        }
        for (Courier c : couriers.values()) {
            if (c.longEmpCode().equals(longEmpCode)) {
                throw new Refused("此员工已经注册");
            }
        }
        checkCode(r);
        Courier courier = new Courier();
        courier.phone = phone;
        courier.sitecode = sitecode;
        courier.empcode = longEmpCode.substring(sitecode.length() + 1);
        courier.password = r.getString("password");
        courier.imei = r.getString("machineextid");
        couriers.put(phone, courier);
        return r;
    }

    private JSONObject login(JSONObject r) {
        Courier c = couriers.get(r.getString("mobile"));
        if (c == null) {
            throw new Refused("此手机尚未注册");
        }
        if (!c.sitecode.equals(r.getString("sitecode")) || !c.password.equals(r.getString("password"))) {
            throw new Refused("网点编号或密码错误");
        }
        if (!c.imei.equals(r.getString("machineextid"))) {
            throw new Refused("只能在注册所在的手机上登录，请验证后在本机登录");
        }
        JSONObject site = seed.getJSONObject("site");
        JSONArray emp = employee(c.longEmpCode());
        return Gateway.object("sitename", site.getString("name"), "sitetype", site.getString("type"),
                "empname", emp.getString(1), "emptype", "1", "nomoney", "0", "roles", site.getString("roles"),
                "level", "1", "transcenter", site.getString("transcenter"), "belongsite", site.getString("belongsite"),
                "cantrans", site.getString("cantrans"), "servertime", now(), "realname", c.realname,
                "payaccount", c.payaccount, "empcode", c.longEmpCode(), "city", site.getString("city"),
                "picture1", c.picture1);
    }

    private JSONObject updatePayAccount(JSONObject r) {
        Courier c = couriers.get(r.getString("mobile"));
        if (c == null || !c.sitecode.equals(r.getString("sitecode")) || !c.password.equals(r.getString("password"))) {
            throw new Refused("用户验证失败，请重新登录");
        }
        checkCode(r);
        String kind = r.getString("extparam1");
        if ("4".equals(kind)) { // the login moves to this device
            c.imei = r.getString("machineextid");
        } else if ("0".equals(kind) || "1".equals(kind)) { // bind with both passwords, or change the account
            c.payaccount = r.getString("payaccount");
            c.realname = r.getString("realname");
            if ("0".equals(kind)) {
                c.paypassword = r.getString("paypassword");
                c.qrypassword = r.getString("qrypassword");
            }
        } else if ("2".equals(kind)) { // a new query password
            c.qrypassword = r.getString("qrypassword");
        } else if ("3".equals(kind)) { // a new pay password
            c.paypassword = r.getString("paypassword");
        } else {
            throw new Refused("未知的操作类型");
        }
        return new JSONObject();
    }

    /** DataResponse's format: the records joined by the separator. */
    private static JSONObject data(List<String> rows, String separator) {
        return Gateway.object("data", String.join(separator, rows), "lastupdatetime", now());
    }

    private List<String> table(String name) {
        List<String> rows = new ArrayList<String>();
        for (Object row : seed.getJSONArray(name)) {
            List<String> fields = new ArrayList<String>();
            for (Object f : (JSONArray) row) {
                fields.add(String.valueOf(f));
            }
            rows.add(String.join("|", fields));
        }
        return rows;
    }

    private final Map<String, byte[]> files = new HashMap<String, byte[]>();

    /** A file served under /download/. */
    public synchronized byte[] file(String name) {
        return files.get(name);
    }

    private JSONObject userCall(String method, JSONObject r, Courier me) {
        switch (method) {
            case "GetBills_Header": return data(table("bill_headers"), "\r\n");
            case "GetBills_Comp": return data(table("bill_comps"), "#");
            case "GetExtBills": return data(table("bill_exts"), "\r\n");
            case "GetBadWords": return data(table("bad_words"), "#");
            case "GetExceptReason": return data(table("except_reasons"), "#");
            case "GetUnReachReason": return data(table("unreach_reasons"), "#");
            case "GetEmps": return data(table("employees"), "#");
            case "GetDFFeeData": return data(table("cod"), "#");
            case "GetScrollMsg": return data(table("announcements"), "#");
            case "GetAreas_V1": return zipped("areas.zip", table("pack_areas"));
            case "UploadBills": return upload(r.getString("data"), me);
            case "GetCollectEmpData": return counts(r, me);
            case "GetEmpGotData": return details(r, me, "01");
            case "GetEmpSignData": return details(r, me, "99");
            case "GetNewBills":
                return Gateway.object("data", String.valueOf(nextBill++) + "#");
            case "GetTWWalletInfoEx": return walletInfo(r, me);
            case "GetTWWalletTradeInfo": return tradeList(r, me);
            case "WithDrawCash": return withdraw(r, me);
            default: throw new Refused("未知的操作：" + method);
        }
    }

    /** The records as a zip of one GB2312 file, named by the reply's URL. */
    private JSONObject zipped(String name, List<String> rows) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            zip.putNextEntry(new ZipEntry(name.replace(".zip", ".txt")));
            zip.write((String.join("#", rows) + "#").getBytes("GB2312"));
            zip.close();
            files.put(name, bytes.toByteArray());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return Gateway.object("data", baseUrl + "/download/" + name, "lastupdatetime", now());
    }

    private static long parse(String pattern, String time) {
        try {
            return new SimpleDateFormat(pattern).parse(time).getTime();
        } catch (Exception e) {
            throw new Refused("时间格式不正确：" + time);
        }
    }

    private JSONObject upload(String data, Courier me) {
        if (data == null) {
            throw new Refused("没有上传数据");
        }
        List<Record> parsed = new ArrayList<Record>();
        for (String text : data.split("#")) {
            if (text.isEmpty()) {
                continue;
            }
            byte[] bytes;
            try {
                bytes = text.getBytes("GBK");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            Record record = new Record();
            record.fields = new String[SIZES.length];
            int at = 0;
            for (int i = 0; i < SIZES.length && at < bytes.length; i++) {
                if (at + SIZES[i] > bytes.length) {
                    throw new Refused("上传记录长度不正确");
                }
                record.fields[i] = new String(bytes, at, SIZES[i], java.nio.charset.Charset.forName("GBK")).trim();
                at += SIZES[i];
            }
            record.type = record.fields[0];
            record.billCode = record.fields[5];
            record.time = parse("yyyyMMddHHmmss", record.fields[2]);
            record.courier = me;
            parsed.add(record);
        }
        records.addAll(parsed);
        return new JSONObject();
    }

    /** A photo for a bill, or the courier's own (named 照片1), which becomes his picture1. */
    public synchronized JSONObject photo(Map<String, String> query, byte[] body) {
        try {
            JSONObject who = new JSONObject();
            who.put("empcode", query.get("empcode"));
            who.put("password", query.get("password"));
            Courier courier = courier(who);
            if (body.length == 0) {
                throw new Refused("没有图片");
            }
            if ("照片1".equals(query.get("billcode"))) {
                String name = "avatar-" + courier.phone + "-" + (nextFile++) + ".png";
                files.put(name, body);
                courier.picture1 = baseUrl + "/download/" + name;
                return Gateway.object("resultcode", "0");
            }
            photos.computeIfAbsent(query.get("billcode"), k -> new ArrayList<byte[]>()).add(body);
            return Gateway.object("resultcode", "0");
        } catch (Refused e) {
            return Gateway.object("resultcode", "1", "resultdesc", e.getMessage());
        }
    }

    private List<Record> mine(JSONObject r, Courier me) {
        long from = parse("yyyy-MM-dd HH:mm:ss", r.getString("starttime"));
        long to = parse("yyyy-MM-dd HH:mm:ss", r.getString("endtime"));
        List<Record> mine = new ArrayList<Record>();
        for (Record record : records) {
            if (record.courier == me && record.time >= from && record.time < to) {
                mine.add(record);
            }
        }
        return mine;
    }

    private JSONObject counts(JSONObject r, Courier me) {
        TreeMap<String, int[]> days = new TreeMap<String, int[]>();
        for (Record record : mine(r, me)) {
            String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(record.time)) + " 00:00:00";
            int[] n = days.computeIfAbsent(day, k -> new int[2]); // receipts, signs
            if ("01".equals(record.type)) {
                n[0]++;
            } else if ("99".equals(record.type)) {
                n[1]++;
            }
        }
        List<String> rows = new ArrayList<String>();
        for (Map.Entry<String, int[]> day : days.entrySet()) {
            rows.add(day.getKey() + "|" + day.getValue()[0] + "|" + day.getValue()[1]);
        }
        return data(rows, "#");
    }

    private JSONObject details(JSONObject r, Courier me, String type) {
        List<String> rows = new ArrayList<String>();
        for (Record record : mine(r, me)) {
            if (type.equals(record.type)) {
                rows.add(record.billCode + "|" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(record.time)));
            }
        }
        return data(rows, "#");
    }

    private static String money(BigDecimal amount) {
        return amount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    private JSONObject walletInfo(JSONObject r, Courier me) {
        if (me.qrypassword == null || !me.qrypassword.equals(r.getString("qrypassword"))) {
            throw new Refused("查询密码错误");
        }
        String balance = money(me.pai.add(me.yun));
        String site = seed.getJSONObject("site").getString("code");
        return data(java.util.Collections.singletonList(String.join("|", balance, site, me.longEmpCode(),
                me.longEmpCode(), me.realname, me.payaccount, balance, money(BigDecimal.ZERO), "A", now(),
                money(BigDecimal.ZERO), money(me.yun), money(me.pai))), "#");
    }

    private JSONObject tradeList(JSONObject r, Courier me) {
        long from = parse("yyyy-MM-dd HH:mm:ss", r.getString("starttime"));
        long to = parse("yyyy-MM-dd HH:mm:ss", r.getString("endtime"));
        List<String> rows = new ArrayList<String>();
        for (String trade : me.trades) {
            long time = parse("yyyy-MM-dd HH:mm:ss", trade.substring(0, trade.indexOf('|')));
            if (time >= from && time <= to) {
                rows.add(trade);
            }
        }
        return data(rows, "#");
    }

    private JSONObject withdraw(JSONObject r, Courier me) {
        if (me.paypassword == null || !me.paypassword.equals(r.getString("paypassword"))) {
            throw new Refused("支付密码错误");
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(r.getString("money"));
        } catch (RuntimeException e) {
            throw new Refused("提现金额不正确");
        }
        boolean pai = "派费".equals(r.getString("feetype"));
        if (!pai && !"运费".equals(r.getString("feetype"))) {
            throw new Refused("未知的费用类型");
        }
        BigDecimal left = (pai ? me.pai : me.yun).subtract(amount);
        if (amount.signum() <= 0 || left.signum() < 0) {
            throw new Refused("提现金额超出可提现余额");
        }
        if (pai) {
            me.pai = left;
        } else {
            me.yun = left;
        }
        me.trades.add(0, String.join("|", now(), "W" + (nextTrade++), "提现", r.getString("feetype"), "-" + money(amount),
                "提现到" + me.payaccount));
        return new JSONObject();
    }

    private JSONObject facePay(JSONObject r) {
        JSONObject who = new JSONObject();
        who.put("empcode", r.getString("empcode"));
        who.put("password", r.getString("password"));
        courier(who);
        Trade trade = new Trade();
        trade.money = r.getString("money");
        trade.billcode = r.getString("billcode");
        String no = "T" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (nextTrade++);
        trades.put(no, trade);
        return Gateway.object("qr_code", "ttkpay://trade/" + no + "?money=" + trade.money, "out_trade_no", no);
    }

    private Trade trade(JSONObject r) {
        Trade trade = trades.get(r.getString("out_trade_no"));
        if (trade == null) {
            throw new Refused("交易不存在");
        }
        return trade;
    }
}
