/*
 * Shows the grab-order screen: a swipe-to-refresh RecyclerView backed by PickOrderAdapter, a
 * reward tip banner fetched from the server, and live list updates from push messages.
 * onCreateView builds the views and the adapter, registers the push listener and fetches the tip.
 * onDestroyView unregisters the listener again. Pull-to-refresh resets the adapter and fetches the
 * tip once more, while incoming pushes insert or remove orders in the adapter's list.
 */
package milavan.pickorder;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import milavan.base.BaseFragment;
import milavan.base.CPJsonObjectRequest;
import milavan.cpsdk.CNSDK;
import milavan.cpsdk.R;
import milavan.helper.WVNavhelper;
import milavan.module.Order;
import milavan.module.SimpleMsg;

import com.alibaba.fastjson.JSON;
import com.alibaba.wukong.WKManager;
import com.alibaba.wukong.push.CustomData;
import com.alibaba.wukong.push.WKPushListener;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PickOrderFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private PickOrderAdapter mAdapter;
    private View mTipsView;
    private JsonObjectRequest mPickoderTipsRequest;

    /**
     * Decodes a push as UTF-8 JSON and uses its integer "messageType" to choose what happens to
     * the adapter's list. For example, {"messageType":2,"order":{...}} parses the order and
     * removes it. A message without "messageType" or "order" changes nothing.
     */
    private WKPushListener pushListener = new WKPushListener() {
        @Override
        public void onReceived(List<CustomData> list) {
            String message = null;
            try {
                // Only the first CustomData in the list is read, and any further entries are
                // ignored.
                message = new String(list.get(0).getContent(), "UTF-8");
                Log.e("message", message);
                JSONObject messageJSON = new JSONObject(message);
                if (messageJSON.has("messageType")) {
                    Order order;
                    switch (messageJSON.getInt("messageType")) {
                        case 1:
                            if (messageJSON.has("order")) {
                                order = JSON.parseObject(messageJSON.getJSONObject("order").toString(), Order.class);
                                // Only orders whose getOrderType() returns 10 are added, and other
                                // types are ignored.
                                if (order.getOrderType() == 10) {
                                    // When the list is empty, the adapter is reset with cleared
                                    // data so it reloads from the server. Otherwise the pushed
                                    // order is inserted at the top, position 0.
                                    if (mAdapter.getList().size() == 0) {
                                        mAdapter.reset(true);
                                    } else {
                                        mAdapter.insertItem(order, 0);
                                    }
                                }
                            }
                            break;
                        // Types 2, 4 and 5 are handled the same way and remove the order. Any
                        // other type falls through and does nothing.
                        case 2:
                            if (messageJSON.has("order")) {
                                order = JSON.parseObject(messageJSON.getJSONObject("order").toString(), Order.class);
                                mAdapter.removeItem(order);
                            }
                            break;
                        case 4:
                            if (messageJSON.has("order")) {
                                order = JSON.parseObject(messageJSON.getJSONObject("order").toString(), Order.class);
                                mAdapter.removeItem(order);
                            }

                            break;
                        case 5:
                            if (messageJSON.has("order")) {
                                order = JSON.parseObject(messageJSON.getJSONObject("order").toString(), Order.class);
                                mAdapter.removeItem(order);
                            }
                            break;
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.v("message", message);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cn_pickorder_layout, container, false);
        mTipsView = view.findViewById(R.id.cn_pickorder_tips);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // The adapter is created before the listener is registered, because pushListener uses
        // mAdapter as soon as a message arrives.
        mAdapter = new PickOrderAdapter();
        mAdapter.setSwipeRefreshLayout(swipeRefreshLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(mAdapter);
        // Registration here is paired with unregisterListener in onDestroyView, so pushes stop
        // reaching the adapter once the view is gone.
        WKManager.registerListener(pushListener);
        getPickorderTips();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        WKManager.unregisterListener(pushListener);
    }

    @Override
    public void onCreate(Bundle savedinstanceState) {
        super.onCreate(savedinstanceState);
    }

    @Override
    public void onRefresh() {
        // Passes false for clearData and then fetches the tip again, so each pull both reloads the
        // list and refreshes the banner.
        mAdapter.reset(false);
        getPickorderTips();
    }

    /**
     * Queues the reward-tip request. The banner is made visible and filled only when the response
     * has "reward_tip", and otherwise its visibility is left as inflated. A failed request is
     * ignored.
     */
    private void getPickorderTips() {
        mPickoderTipsRequest = CPJsonObjectRequest.generatorLKJsonObjectRequest("milavan_guoguo_courier_getrewardtip_response", getPickorderTipsParams(), new CPJsonObjectRequest.RequestHandler() {
            @Override
            public void onResponseSuccess(final JSONObject response) {
                try {
                    if (response.has("reward_tip")) {
                        mTipsView.setVisibility(View.VISIBLE);
                        ((TextView) mTipsView.findViewById(R.id.cn_tips)).setText(response.getString("reward_tip"));
                        // The final response is captured so the click can read "reward_tip_link"
                        // later. Without that key, a tap does nothing.
                        mTipsView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (response.has("reward_tip_link")) {
                                    try {
                                        WVNavhelper.gotoWVWebView(getActivity(), response.getString("reward_tip_link"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseFailed(SimpleMsg errorMsg) {

            }
        });
        // Caching is off, so every refresh fetches the current tip instead of a stored response.
        mPickoderTipsRequest.setShouldCache(false);
        CNSDK.instance().requestQueue().add(mPickoderTipsRequest);
        // A location update is also requested each time the tip is fetched, on creation and on
        // every refresh.
        CNSDK.instance().locationService().updateLocation();
    }

    private TreeMap<String, String> getPickorderTipsParams() {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("method", "milavan.guoguo.courier.getrewardtip");
        return params;
    }
}
