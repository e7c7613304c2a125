/*
 * Shows one order's detail screen: a header with the sender's avatar, name and call button, and
 * below it a fragment chosen by order status. An Order passed in the intent is shown as is.
 * Otherwise the id from the intent is looked up in OrderCacheHelper and shown at once, then the
 * server is asked for the current detail, which updates the cache and replaces the fragment.
 */
package milavan.orderdetail;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import milavan.base.CPJsonObjectRequest;
import milavan.base.ImageCacheManager;
import milavan.base.ToolbarActivity;
import milavan.cpsdk.CNSDK;
import milavan.cpsdk.R;
import milavan.helper.OrderCacheHelper;
import milavan.module.Custom;
import milavan.module.Order;
import milavan.module.OrderDetail;
import milavan.module.SimpleMsg;
import milavan.widget.CircleImageView;

import com.alibaba.fastjson.JSON;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.TreeMap;

import org.json.JSONObject;

public class OrderDetailActivity extends ToolbarActivity {
    public final static String PARAMS_ORDER_ID = "order_id";
    public static final String PARAMS_ORDER = "order";
    private OrderDetailFragment mOrderDetailFragment;
    private OrderCancelFragment mOrderCancelFragment;

    private CircleImageView mAvatar;
    private TextView  mName;
    private ImageView mCallPhoneButton;

    private static final String REQUEST_TAG = "order_detail_request";
    private JsonObjectRequest mRequest;

    @Override
    public void onCreate(Bundle savedinstanceState) {
        super.onCreate(savedinstanceState);

        getWindow().setBackgroundDrawable(null);

        mAvatar = (CircleImageView) findViewById(R.id.cn_order_detail_activity_header_avatar);
        mName = (TextView)findViewById(R.id.cn_order_detail_activity_header_name);
        mCallPhoneButton = (ImageView)findViewById(R.id.cn_order_detail_activity_header_phone);

        // get orderId
        if (getIntent().hasExtra(PARAMS_ORDER) && getIntent().getParcelableExtra(PARAMS_ORDER) instanceof Order) {
            showOrderFragment((Order) getIntent().getParcelableExtra(PARAMS_ORDER));
        } else {
            // getIntentValueFromParam is inherited. The cached order may be null, in which case
            // nothing is shown until the server replies.
            String orderId = getIntentValueFromParam(getIntent(), PARAMS_ORDER_ID);
            showOrderFragment(OrderCacheHelper.instance().getOrder(orderId));

            // Runs even when a cached order was shown, so the screen is refreshed with server
            // data.
            requestRemoteData(orderId);
        }
    }

    /**
     * The header is updated before the null check. A null order leaves both the header and the
     * fragment container untouched.
     */
    private void showOrderFragment(Order orderInfo) {
        updateHeaderInfo(orderInfo);

        // set fragment data
        Bundle bundle = new Bundle();
        bundle.putParcelable(PARAMS_ORDER, orderInfo);

        if (orderInfo != null) {
            // -1 marks a cancelled order
            if (orderInfo.getOrderStatus() != -1L) {
                // A new fragment each time: setArguments on one already added would throw.
                mOrderDetailFragment = new OrderDetailFragment();
                mOrderDetailFragment.setArguments(bundle);

                showFragment(mOrderDetailFragment);
            } else {
                mOrderCancelFragment = new OrderCancelFragment();

                mOrderCancelFragment.setArguments(bundle);
                showFragment(mOrderCancelFragment);
            }
        }
    }

    private void showFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // replace removes whichever fragment is already in the container, so a server reply swaps
        // the cached view for the fresh one.
        ft.replace(R.id.cn_order_detail_fragment_container, fragment).commit();
    }

    private void updateHeaderInfo(Order orderInfo) {
        // Without a sender, the header keeps what it already shows and the call button keeps any
        // earlier listener.
        if (orderInfo != null && orderInfo.getSender() != null) {
            final Custom sender = orderInfo.getSender();

            mAvatar.setImageUrl(sender.getAvatarUrl(), ImageCacheManager.getInstance().getImageLoader());
            mName.setText(sender.getName());

            // Captured once here, but the empty check runs at click time, so a sender with no
            // phone gives a button that does nothing.
            final String phone = sender.getPhone();
            mCallPhoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(phone) == false) {
                        // ACTION_VIEW with a tel: URI opens the dialler with the number filled in
                        // rather than placing the call.
                        Intent phoneIntent = new Intent("android.intent.action.VIEW",
                                Uri.parse("tel:" + phone));
                        startActivity(phoneIntent);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.cn_order_detail_layout;
    }

    //// networking //////////////////////////////////////////////////////


    private void requestRemoteData(String orderId) {
        // A non-null mRequest means a reply is still pending, so repeated calls neither send again
        // nor stack progress dialogs.
        if (mRequest == null) {
            showProgressDialog("加载中...");

            mRequest = CPJsonObjectRequest.generatorLKJsonObjectRequest(
                    getResponseUrl(),
                    getRequestParams(orderId),
                    new CPJsonObjectRequest.RequestHandler() {
                        @Override
                        public void onResponseSuccess(JSONObject response) {
                            // Cleared before anything else, so a later call can send again even if
                            // the parsing below fails.
                            mRequest = null;
                            dismissProgressDialog();

                            try {
                                OrderDetail orderDetail = JSON.parseObject(response.toString(), OrderDetail.class);
                                if (orderDetail != null) {
                                    // update local data
                                    OrderCacheHelper.instance().updateOrderStatus(orderDetail.getOrderInfo());
                                    showOrderFragment(orderDetail.getOrderInfo());
                                }
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onResponseFailed(SimpleMsg errorMsg) {
                            // A failed request only clears the guard and the dialog; the cached
                            // order, if any, stays on screen.
                            mRequest = null;
                            dismissProgressDialog();
                        }
                    });

            mRequest.setTag(REQUEST_TAG);
            // Volley will not store the reply in its cache, so every load of this screen goes to
            // the network.
            mRequest.setShouldCache(false);
            CNSDK.instance().requestQueue().add(mRequest);
            // send current location.
            CNSDK.instance().locationService().updateLocation();
        }
    }

    /**
     * TreeMap iterates its keys in sorted order, here method before order_id.
     */
    protected TreeMap<String, String> getRequestParams(String orderId) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("method", "milavan.guoguo.graborder.queryorderdetailinfo");
        params.put(PARAMS_ORDER_ID, orderId);
        return params;
    }

    private String getResponseUrl() {
        return "milavan_guoguo_graborder_queryorderdetailinfo_response";
    }

}
