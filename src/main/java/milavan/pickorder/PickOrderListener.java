/*
 * Callback a pick-order row uses to report a successful grab.
 */
package milavan.pickorder;

import milavan.module.Order;

public interface PickOrderListener {
    public void onPickOrderSuccess(Order order);
}
