/*
 * Hosts the order list screen: a pull-to-refresh recycler view backed by OrderListAdapter, reset
 * on every resume and every pull. While its view exists it also listens for push messages. A
 * pushed order of type 11 is inserted at the top of the list, or resets the adapter with its data
 * cleared when the list is empty.
 */
package milavan.orderlist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import milavan.base.BaseFragment;
import milavan.cpsdk.R;
import milavan.module.Order;

import com.alibaba.fastjson.JSON;
import com.alibaba.wukong.WKManager;
import com.alibaba.wukong.push.CustomData;
import com.alibaba.wukong.push.WKPushListener;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private OrderListAdapter mAdapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Reads only the first pushed item, decodes its bytes as UTF-8 and parses them as JSON.
     * Message types other than 1 are ignored. Encoding and JSON errors are printed and dropped,
     * and the raw message is logged afterwards either way.
     */
    private WKPushListener pushListener = new WKPushListener() {
        @Override
        public void onReceived(List<CustomData> list) {
            String message = null;
            try {
                message = new String(list.get(0).getContent(), "utf-8");
                Log.e("message", message);
                JSONObject jo = new JSONObject(message);
                if (jo.has("messageType")) {
                    switch (jo.getInt("messageType")) {
                        case 1:
                            if (jo.has("order")) {
                                Order order = JSON.parseObject(jo.getJSONObject("order").toString(), Order.class);
                                // Type 11 is the only order type taken from a push; any other type
                                // leaves the list untouched.
                                if (order.getOrderType() == 11) {
                                    // An empty list has no rows to shift, so instead of inserting,
                                    // the adapter is reset with clearData true.
                                    if (mAdapter.getList().size() == 0) {
                                        mAdapter.reset(true);
                                    } else {
                                        mAdapter.insertItem(order, 0);
                                        // A full refresh is needed here because the rows that
                                        // show the done title and the wave line move with the
                                        // insert.
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cn_pickorder_layout, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // A pull calls onRefresh, which resets the adapter without clearing its data.
        swipeRefreshLayout.setOnRefreshListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        mAdapter = new OrderListAdapter();
        // The adapter gets the refresh layout along with the message for an empty list.
        mAdapter.setSwipeRefreshLayout(swipeRefreshLayout);
        mAdapter.setEmptyMsg("您还没有抢到订单");
        recyclerView.setAdapter(mAdapter);


        // Registered on every view creation and unregistered when the view is destroyed.
        WKManager.registerListener(pushListener);

        return view;
    }

    @Override
    public void onDestroyView() {
        WKManager.unregisterListener(pushListener);
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedinstanceState) {
        super.onCreate(savedinstanceState);
    }

    @Override
    public void onRefresh() {
        mAdapter.reset(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume resets the adapter without clearing its data, which also sets its finished
        // and doing indexes back to -1 until the next page is parsed.
        mAdapter.reset(false);
    }
}
