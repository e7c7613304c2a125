package milavan.util;

public final class Constants {
    public static final String REQUEST_TAG = "cancel";

    /**
     * Plain HTTP gateway; CP_API_HTTPS is the TLS endpoint, and both end in "?" so query
     * parameters can be appended directly.
     */
    public static final String CP_API = apiHost("http://gw.api.taobao.com/router/rest?");
    public static final String CP_API_HTTPS = apiHost("https://eco.taobao.com/router/rest?");

    /**
     * The address with its scheme, host and port replaced by the system property api.host (such
     * as http://127.0.0.1:8181) when that is set; otherwise the address itself.
     */
    public static String apiHost(String url) {
        String host = System.getProperty("api.host");
        if (host == null || host.isEmpty()) {
            return url;
        }
        return host.replaceAll("/+$", "") + url.replaceFirst("^[a-zA-Z]+://[^/?]*", "");
    }

    //通知消息类型
    public final static int ORDER_DIAPATCHER = 1;   //有菜鸟配送的订单推送消息
    /**
     * Message type codes from push notifications; values 1 to 6 and 99 must stay unique.
     */
    public final static int ORDER_CANCEL     = 2;   //取消订单
    public final static int ORDER_PAIED      = 3;   //付款给检查订单
    public final static int ORDER_TIMEOUT    = 4;   //超时
    public final static int ORDER_TAKED      = 5;
    public final static int ORDER_ALLOWANCE  = 6;   //津贴
    public final static int OTHER_NOTIFICATION = 99;    //其他消息

    /**
     * Hosts for the online, pre-release and daily H5 environments.
     */
    public final static String H5_HOST_ONLINE       ="h5.m.taobao.com";
    public final static String H5_HOST_PRERELEASE   ="wapp.wapa.taobao.com";
    public final static String H5_HOST_DAILY        ="wapp.waptest.taobao.com";
}
