package milavan.module;

/**
 * 订单列表
 */
public class OrderList extends ResultList<Order> {
}
