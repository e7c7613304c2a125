package milavan.constants;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import milavan.cpsdk.CNSDK;

public class CNUrls {

    /**
     * Changing this prefix changes every address below, since each is built from it at class
     * initialisation.
     */
    public static final String NAV_URL_SCHEME = "cp://";

    // 首页
    public static final String NAV_URL_HOME_PAGE = NAV_URL_SCHEME + "home";
    // 抢单页
    public static final String NAV_URL_PICK_ORDER = NAV_URL_SCHEME + "pickorder";
    // 周取件详情页
    public static final String NAV_URL_WEEK_PICK_DETAIL = NAV_URL_SCHEME + "weekpickdetail";
    // 待配送页面
    public static final String NAV_URL_DELIVERY_ORDER_LIST = NAV_URL_SCHEME + "deliveryorderlist";
    // 待取件页面
    public static final String NAV_URL_WAIT_COLLECT = NAV_URL_SCHEME + "waitcollect";
    // 选择短信模板
    public static final String NAV_URL_CHOOSE_TEMPLATE_EDIT_MODE = NAV_URL_SCHEME + "smstemplateeditmode";
    public static final String NAV_URL_CHOOSE_TEMPLATE = NAV_URL_SCHEME + "smstemplate";
    // 发送记录
    public static final String NAV_URL_SEND_RECORD = NAV_URL_SCHEME + "sendrecord";
    // 编辑短信模板
    public static final String NAV_URL_EDIT_TEMPLATE = NAV_URL_SCHEME + "editsmstemplate";
    // 网页加载
    public static final String NAV_URL_WEBVIEW = NAV_URL_SCHEME + "webview";
    // 提交运单号
    public static final String NAV_URL_SUBMIT_MAILNO = NAV_URL_SCHEME + "submitmailno";
    // 订单详情
    public static final String NAV_URL_ORDER_DETAIL = NAV_URL_SCHEME + "orderdetail";
    // 收入统计
    public static final String NAV_URL_STATMENT = NAV_URL_SCHEME + "statement";
    // 个人中心
    public static final String NAV_URL_PERSON_CENTER = NAV_URL_SCHEME + "personcenter";
    // 短信通知详情
    public static final String NAV_URL_SMS_NOTIFICATION_DETAIL = NAV_URL_SCHEME + "smsnotificationdetail";
    // 提现
    public static final String NAV_URL_TAKE_MONEY = NAV_URL_SCHEME + "takemoney";
    // 扫描二维码
    public static final String NAV_URL_SCAN = NAV_URL_SCHEME + "scan";
    // 个人信息
    public static final String NAV_URL_PERSON_INFO = NAV_URL_SCHEME + "personinfo";

    public static void nav2Page(Context mContext, String targetUrl) {
        if (CNSDK.instance().hasInitFinished()) {
            // An ACTION_VIEW intent lets the system pick whichever activity declares a matching
            // URI filter; if none matches, startActivity throws ActivityNotFoundException.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
            mContext.startActivity(intent);
        } else {
            // The toast uses the SDK's application context rather than the passed one, and its
            // text says grab-order mode failed to initialise.
            Toast.makeText(CNSDK.instance().getApplicationContext(), "抢单模式初始化失败", Toast.LENGTH_LONG)
                    .show();
        }
    }
}
