/*
 * Turns the delivery-pay download, split on "#", into two-field DeliveryPay records, which
 * DeliveryMgr caches and searches in getMoney.
 */
package com.norbeto.ttk.model.delivery;

import com.norbeto.ttk.data.download.DataResponse;

public class DeliveryPayResponse extends DataResponse<DeliveryPay> {
    public DeliveryPayResponse() {
        super("#");
    }

    @Override
    protected DeliveryPay convert(String[] splits) {
        // Lines with any field count other than two give null instead of throwing.
        if (splits.length != 2)
            return null;
        DeliveryPay deliveryPay = new DeliveryPay(splits[0], splits[1]);
        return deliveryPay;
    }

}
