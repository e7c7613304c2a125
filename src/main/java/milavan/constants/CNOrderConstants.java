/*
 * Numeric codes for an order's payment state, service speed, source, lifecycle status and kind.
 * Payment codes are int while all the others are long. Status codes are not in workflow order:
 * mail number returned is 40 and stored is 30. Negative values mark cancelled, closed or failed
 * states, so compare statuses by equality, not by range.
 */
package milavan.constants;

public class CNOrderConstants {
    // 支付方式
    // 未支付
    public static final int PAY_STATUS_UNPAY = 0;
    // 在线支付
    public static final int PAY_STATUS_PAYED_ONLINE = 1;
    // 到付 已支付
    public static final int PAY_STATUS_PAYED_CASHIER = 2;

    // 服务类型
    // 半小时到
    public static final long SERVICE_TYPE_HALF_HOUR = 0;
    // 2小时到
    public static final long SERVICE_TYPE_TWO_HOUR = 1;

    // 订单来源
    // 裹裹
    public static final long ORDER_SOURCE_FROM_GUOGUO = 0;

    // 订单状态
    // 已创建
    public static final long ORDER_STATUS_NEW_CREATED = 0;
    // 已被快递员抢单 等待取包裹
    public static final long ORDER_STATUS_GRABBED_BY_DELIVERYMAN = 20;
    // 已回传运单号
    public static final long ORDER_STATUS_RETURN_MAILNO = 40;
    // 已入库
    public static final long ORDER_STATUS_TAKEN_IN_SUCCESS = 30;
    // 未入库
    public static final long ORDER_STATUS_TAKEN_IN_FAILED = -30;
    // 订单关闭
    public static final long ORDER_STATUS_CLOSED = -2;
    // 订单取消
    public static final long ORDER_STATUS_CANCELED = -1;

    // 订单种类
    public static final long ORDER_TYPE_SENDER = 10;
}
