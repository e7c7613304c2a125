/*
 * Holds the names of the remote API methods the app calls, each paired with the key under which
 * its response payload arrives. Every pair follows one pattern: the response key is the method
 * name with dots replaced by underscores, plus a trailing _response. A new pair should keep that
 * form. The second dotted segment separates two families of calls. One covers user info, order
 * grabbing, mail number submission, income and pickup details. The other covers dispatch lists,
 * status updates and SMS.
 */
package milavan.constants;

public class CNApis {
    // 获取用户信息
    public static final String USER_INFO = "milavan.guoguo.delivery.userinfo";
    public static final String RESPONSE_USER_INFO = "milavan_guoguo_delivery_userinfo_response";

    // 抢单数据
    public static final String TAKE_PACKAGE = "milavan.guoguo.graborder.takepackage";
    public static final String RESPONSE_TAKE_PACKAGE = "milavan_guoguo_graborder_takepackage_response";

    // 提交运单号
    public static final String SUBMITE_MAILNO = "milavan.guoguo.graborder.submitmailnowithcpcode";
    public static final String RESPONSE_SUBMITE_MAILNO = "milavan_guoguo_graborder_submitmailnowithcpcode_response";

    // 获取待配送订单列表
    public static final String DELIVERY_ORDER_LIST = "milavan.yima.dispatch.list.get";
    public static final String RESPONSE_DELIVERY_ORDER_LIST = "milavan_yima_dispatch_list_get_response";

    // 获取指定的配送订单列表
    public static final String UPDATE_DELIVERY_ORDER_LIST = "milavan.yima.dispatch.list.specified.get";
    /**
     * The specified variant differs from DELIVERY_ORDER_LIST only by the extra specified segment,
     * and its response key keeps that segment too.
     */
    public static final String RESPONSE_UPDATE_DELIVERY_ORDER_LIST = "milavan_yima_dispatch_list_specified_get_response";

    // 更新配送订单状态
    public static final String UPDATE_DELIVERY_ORDER_STATUS = "milavan.yima.dispatch.order.status.update";
    public static final String RESPONSE_UPDATE_DELIVERY_ORDER_STATUS = "milavan_yima_dispatch_order_status_update_response";

    // 重新发送短信通知
    public static final String RESEND_SMS_NOTIFICATION = "milavan.yima.sms.sendrepeat";
    public static final String RESPONSE_RESEND_SMS_NOTIFICATION = "milavan_yima_sms_sendrepeat_response";

    // 短信通知详情
    public static final String SMS_NOTIFICATION_DETAIL = "milavan.yima.sms.getsmsrecord";
    public static final String RESPONSE_SMS_NOTIFICATION_DETAIL = "milavan_yima_sms_getsmsrecord_response";

    // 收入列表
    public static final String ACCOUT_INCOME = "milavan.guoguo.accout.income";
    public static final String RESPONSE_ACCOUT_INCOME = "milavan_guoguo_accout_income_response";

    // 取件详情
    public static final String QUERY_ORDER_DETAIL = "milavan.guoguo.graborder.queryorderdetailinfo";
    public static final String RESPONSE_QUERY_ORDER_DETAIL = "milavan_guoguo_graborder_queryorderdetailinfo_response";

    // 短信模板列表
    public static final String TEMPLATE_LIST = "milavan.yima.sms.template.get";
    public static final String RESPONSE_TEMPLATE_LIST = "milavan_yima_sms_template_get_response";
}
