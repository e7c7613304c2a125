package milavan.module;

/**
 * 代拿快递列表（我的代拿）
 */
public class DeliveryOrderList extends ResultList<DeliveryOrderList> {
}
