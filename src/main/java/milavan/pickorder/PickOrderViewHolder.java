/*
 * One row of the grab-order list shows an Order's address info and a grab button. setOrder must
 * run before the button is tapped, because getParams reads the sender and order IDs from mOrder. A
 * tap shows a progress dialog and queues the apply-order request. On success the row tells its
 * listener, caches the returned order and opens the wait-collect screen. On failure it shows a
 * toast.
 */
package milavan.pickorder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import milavan.base.BaseViewHolder;
import milavan.base.CPJsonObjectRequest;
import milavan.cpsdk.CNSDK;
import milavan.cpsdk.R;
import milavan.helper.OrderCacheHelper;
import milavan.module.Order;
import milavan.module.SimpleMsg;
import milavan.widget.OrderAddressItemView;

import com.alibaba.fastjson.JSON;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PickOrderViewHolder extends BaseViewHolder {
    private OrderAddressItemView mOrderAddressItemView;
    private Button mPickOrderBtn;
    private Order mOrder;
    private PickOrderListener listener;

    public PickOrderViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * In the adapter the listener l is the adapter itself, and it is stored before setupViews
     * wires the button.
     */
    public PickOrderViewHolder(Context context, ViewGroup parent, int layoutId, PickOrderListener l) {
        super(context, parent, layoutId);
        this.listener = l;
        setupViews();
    }

    private JsonObjectRequest mPickOrderRequest;

    private void setupViews() {
        mOrderAddressItemView = (OrderAddressItemView) findViewById(R.id.cn_pickorder_item_address_info_view);
        mPickOrderBtn = (Button) findViewById(R.id.cn_pick_order_btn);
        mPickOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickOrder();
            }
        });
    }

    private void pickOrder() {
        // The dialog is only closed on paths that call dismissProgressDialog; a response without
        // "success" leaves it open.
        showProgressDialog("抢单中。。。。。。");
        mPickOrderRequest = CPJsonObjectRequest.generatorLKJsonObjectRequest("milavan_guoguo_graborder_applyorder_response", getParams(), new CPJsonObjectRequest.RequestHandler() {
            @Override
            public void onResponseSuccess(JSONObject response) {
                try {
                    if (response.has("success")) {
                        if (response.getBoolean("success")) {
                            // mOrder is read when the response arrives, so it is whichever order
                            // the holder is bound to at that moment.
                            listener.onPickOrderSuccess(mOrder);
                            // Only when the response includes "order_info" is the order cached and
                            // the wait-collect screen opened. Otherwise the row is just removed.
                            if(response.has("order_info")){
                                Order order = JSON.parseObject(response.getJSONObject("order_info").toString(),Order.class);
                                OrderCacheHelper.instance().addOrder(order);
                                //进入待揽收页面
                                Intent intent = new Intent("android.intent.action.VIEW",Uri.parse("cp://waitcollect"));
                                intent.putExtra("order_id",order.getOrderId());
                                intent.putExtra("source_from","source_from_grab_order");
                                startActivity(intent);
                            }
                            dismissProgressDialog();
                        } else {
                            // If "error_msg" is absent, getString throws, and the catch below
                            // shows the generic failure toast instead.
                            Toast.makeText(getContext(), response.getString("error_msg"), Toast.LENGTH_LONG).show();
                            dismissProgressDialog();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "抢单失败", Toast.LENGTH_LONG).show();
                    dismissProgressDialog();
                }
            }

            @Override
            public void onResponseFailed(SimpleMsg errorMsg) {
                Toast.makeText(getContext(), "抢单失败", Toast.LENGTH_LONG).show();
                dismissProgressDialog();
            }
        });
        // Caching is off, so every tap sends a fresh apply-order request.
        mPickOrderRequest.setShouldCache(false);
        CNSDK.instance().requestQueue().add(mPickOrderRequest);
        CNSDK.instance().locationService().updateLocation();

    }

    /**
     * The TreeMap keeps the keys sorted: courier_session, method, order_id, user_id. user_id is
     * the order's sender id, while the courier is identified by the session's user id. Throws if
     * setOrder has not been called.
     */
    protected TreeMap<String, String> getParams() {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("method", "milavan.guoguo.graborder.applyorder");
        params.put("user_id", mOrder.getSenderId());
        params.put("courier_session", CNSDK.instance().accountService().session().getCnUserID());
        params.put("order_id", mOrder.getOrderId());
        return params;
    }

    /**
     * The adapter calls this on each bind, so a recycled holder takes on the new order and its
     * address view is refilled.
     */
    public void setOrder(Order order) {
        mOrder = order;
        mOrderAddressItemView.setValue(order, false, false);
    }

}
