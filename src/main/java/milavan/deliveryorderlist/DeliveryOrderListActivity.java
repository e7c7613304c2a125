/*
 * Shows the list of orders awaiting delivery and ties together a search field, a pull-to-refresh
 * list, a select-all bar, an overflow popup menu and an optional server tip above the list.
 * onCreate builds the views first, then creates the adapter, then registers a broadcast receiver.
 * Broadcasts from elsewhere in the app (a check-state change, a finished order, sent SMS) update
 * the adapter, which then drives the select bar and the title count. The finder and the select bar
 * call back into this activity through their Controller interfaces, and those calls are forwarded
 * to the adapter.
 */
package milavan.deliveryorderlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import milavan.base.CPJsonObjectRequest;
import milavan.base.ToolbarActivity;
import milavan.constants.CNUrls;
import milavan.cpsdk.CNSDK;
import milavan.cpsdk.R;
import milavan.helper.CNStatisticHelper;
import milavan.helper.WVNavhelper;
import milavan.module.SimpleMsg;
import milavan.template.SmsTemplateListActivity;
import milavan.util.CPUtil;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryOrderListActivity extends ToolbarActivity
        implements SwipeRefreshLayout.OnRefreshListener, DeliveryOrderFinder.Controller, DeliveryOrderSelectBar.Controller{

    /**
     * Key of the String array extra that SMS_SEND_COMPLETE broadcasts carry; the receiver reads it
     * back with getStringArrayExtra.
     */
    public static final String PARAM_ORDER_IDS = "order_ids";
    /**
     * The three action strings below are the only actions the receiver's IntentFilter accepts.
     * ORDER_FINISHED intents also carry the order id under the "order_id" extra.
     */
    public static final String ORDER_CHECK_STATE_CHANGED = "order_check_state_changed";
    public static final String ORDER_FINISHED = "order_finished";
    public static final String SMS_SEND_COMPLETE = "order_notification_state_changed";

    private DeliveryOrderFinder mFinder;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private DeliveryOrderSelectBar mSelectBar;
    private DeliveryOrderListAdapter mAdapter;
    private BroadcastReceiver mBroadcastReceiver;
    private TextView mTitle;
    private PopupWindow mMenu;
    private View mMoreBtn;



    /**
     * setupUI must run before loadData, because loadData hands the adapter to mRecyclerView and
     * mSwipeRefreshLayout, which are looked up in setupUI.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupUI();
        loadData();
        initBroadcastReceiver();
    }

    private void setupUI() {
        mFinder = (DeliveryOrderFinder) findViewById(R.id.delivery_order_finder);
        // The finder is made focusable in touch mode so it can hold focus, and the mask listener
        // in initMask can clear that focus again.
        mFinder.setFocusable(true);
        mFinder.setFocusableInTouchMode(true);
        mFinder.setController(this);


        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        mSelectBar = (DeliveryOrderSelectBar)findViewById(R.id.select_bar);
        mSelectBar.setController(this);

        getToolbar().setNavigationIcon(R.drawable.cn_icon_blue_back);
        mTitle = (TextView) findViewById(R.id.toolbar_title);


        initMask();
        setupMenu();
    }


    /**
     * The mask listener returns false, so every touch still reaches the views underneath; it only
     * watches ACTION_DOWN.
     */
    private void initMask() {
        FrameLayout mask = (FrameLayout) findViewById(R.id.transparent_mask);
        mask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching outside the search field drops its focus and hides the keyboard
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mFinder.getEditText().isFocused()) {
                        Rect outRect = new Rect();
                        mFinder.getEditText().getGlobalVisibleRect(outRect);
                        // getGlobalVisibleRect gives screen coordinates, so it is compared with
                        // getRawX/getRawY rather than the view-local getX/getY.
                        if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                            mFinder.getEditText().clearFocus();

                            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * The popup is focusable and outside-touchable with a transparent background, so a tap outside
     * it dismisses it.
     */
    private void setupMenu() {
        View menuContent = LayoutInflater.from(this).inflate(R.layout.cn_menu_delivery_order_list, null);
        mMenu = new PopupWindow(menuContent, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mMenu.setFocusable(true);
        mMenu.setTouchable(true);
        mMenu.setOutsideTouchable(true);
        mMenu.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
        // measure(0, 0) passes UNSPECIFIED specs, so the content reports its natural width before
        // it is ever shown; the click handler needs that width to position the popup.
        menuContent.measure(0, 0);

        mMoreBtn = findViewById(R.id.more_btn);
        final int width = menuContent.getMeasuredWidth();
        mMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mMenu.isShowing()) {
                    int btnWidth = mMoreBtn.getWidth();
                    // The x offset puts the menu's right edge 8dp inside the button's right edge,
                    // and the y offset raises it by 10dp. Example at density 2 with a 48px button
                    // and a 300px menu: 48 - 300 - 16 = -268px, and y = -20px.
                    mMenu.showAsDropDown(mMoreBtn,
                            btnWidth - width - CPUtil.dip2px(getBaseContext(), 8),
                            -CPUtil.dip2px(getBaseContext(), 10));
                } else {
                    mMenu.dismiss();
                }
            }
        });

        menuContent.findViewById(R.id.menu_item_notification_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each menu item reports its own statistic hit before navigating, then dismisses
                // the popup so it is not left open when the user returns.
                CNStatisticHelper.customHit("30006");
                gotoNotificationRecord();
                mMenu.dismiss();
            }
        });

        menuContent.findViewById(R.id.menu_item_template_management).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CNStatisticHelper.customHit("30007");
                gotoTemplateManagement();
                mMenu.dismiss();
            }
        });

        menuContent.findViewById(R.id.menu_item_bill_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CNStatisticHelper.customHit("30008");
                gotoBillList();
                mMenu.dismiss();
            }
        });

    }



    /**
     * The receiver object is created only once, but registerReceiver runs on every call. It stays
     * registered from onCreate until onDestroy, so broadcasts are handled even while other screens
     * are in front.
     */
    private void initBroadcastReceiver() {
        if(mBroadcastReceiver == null) {
            mBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if(intent != null && intent.getAction() != null) {
                        if(ORDER_CHECK_STATE_CHANGED.equals(intent.getAction())) {
                            //更新
                            refreshCheckState();
                            updateTitle();
                        } else if(ORDER_FINISHED.equals(intent.getAction())) {
                            // The adapter removes the finished order first, so the following
                            // refreshCheckState and updateTitle see the new list size and
                            // selection counts.
                            String orderId = intent.getStringExtra("order_id");
                            finishOrder(orderId);
                            refreshCheckState();
                            updateTitle();
                        } else if (SMS_SEND_COMPLETE.equals(intent.getAction())){
                            String[] orderIds = intent.getStringArrayExtra(PARAM_ORDER_IDS);
                            updateOrders(orderIds);
                        }
                    }
                }
            };
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(ORDER_CHECK_STATE_CHANGED);
        filter.addAction(ORDER_FINISHED);
        filter.addAction(SMS_SEND_COMPLETE);
        registerReceiver(mBroadcastReceiver, filter);
    }

    /**
     * The field is not cleared after unregistering.
     */
    private void removeBroadcastReceiver() {
        if(mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
    }

    /**
     * The count is appended only for a non-empty list. With 5 orders the title reads the base text
     * followed by "(5)"; with no adapter or an empty list it is the base text alone.
     */
    private void updateTitle() {
        if(mAdapter != null && mAdapter.getList() != null && mAdapter.getList().size() > 0) {
            mTitle.setText("待派送" + "(" + mAdapter.getList().size() + ")");
        } else {
            mTitle.setText("待派送");
        }
    }

    private void finishOrder(String orderId) {
        if(mAdapter != null) {
            mAdapter.finishOrder(orderId);
        }
    }

    private void updateOrders(String[] orderIds) {
        if(mAdapter != null) {
            mAdapter.updateOrders(orderIds);
        }
    }

    /**
     * The adapter receives the SwipeRefreshLayout and is attached to the RecyclerView before the
     * tip request is sent. The tip request is independent of the order list.
     */
    private void loadData() {
        mAdapter = new DeliveryOrderListAdapter(this);
        mAdapter.setEmptyMsg("暂无派件任务");
        mAdapter.setSwipeRefreshLayout(mSwipeRefreshLayout);
        mRecyclerView.setAdapter(mAdapter);
        getTip();
    }


    /**
     * Derives the select bar's state from the adapter's counts. With 5 selectable orders, 0
     * selected gives "none", 3 gives "partly(3)" and 5 gives "all(5)". With 0 selectable the bar
     * is disabled. If selectedCount exceeds canBeSelectedCount, none of the branches runs and the
     * bar keeps its previous state.
     */
    private void refreshCheckState() {
        if(mAdapter != null && !mAdapter.isEmpty()) {
            mSelectBar.setVisibility(View.VISIBLE);
            DeliveryOrderListAdapter.CheckState state = mAdapter.getCurrentCheckState();
            if (state.canBeSelectedCount == 0) {
                mSelectBar.disable();
            } else {
                if (state.selectedCount == 0) {
                    mSelectBar.setSelectNone();
                } else if (state.selectedCount < state.canBeSelectedCount) {
                    mSelectBar.setSelectPartly(state.selectedCount);
                } else if (state.selectedCount == state.canBeSelectedCount) {
                    mSelectBar.setSelectAll(state.selectedCount);
                }
            }
        } else {
            //bar不显示
            mSelectBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeBroadcastReceiver();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.cn_activity_deliveryorderlist;
    }

    /**
     * Pull-to-refresh calls mAdapter.reset(false) directly without a null check; this relies on
     * loadData having run in onCreate.
     */
    @Override
    public void onRefresh() {
        mAdapter.reset(false);
    }

    @Override
    public void gotoScan() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("cp://scan"));
        startActivityForResult(intent, 1);
    }

    @Override
    public void findWith(String key) {
        if(mAdapter != null) {
            mAdapter.filter(key);
        }
    }

    @Override
    public void selectAll() {
        if(mAdapter != null && !mAdapter.isEmpty()) {
            int selectedCount = mAdapter.selectAll();
            mSelectBar.setSelectAll(selectedCount);
        }
    }

    @Override
    public void cancelSelectAll() {
        if(mAdapter != null && !mAdapter.isEmpty()) {
            mAdapter.cancelSelectAll();
            mSelectBar.setSelectNone();
        }
    }

    @Override
    public void sendMessage() {

        // An absent or empty list returns silently, whereas a non-empty list with nothing selected
        // shows a toast asking the user to select orders.
        if(mAdapter == null || mAdapter.getList() == null || mAdapter.getList().size()==0){
            return;
        }

        ArrayList<String> list = mAdapter.getSelectedOrders();
        if(list != null && list.size() != 0) {
            CNStatisticHelper.customHit("30005");
            // The selection is copied into a String array because SmsTemplateListActivity reads
            // its order ids as an array extra.
            String[] orders = new String[list.size()];
            list.toArray(orders);
            Intent intent = new Intent(this, SmsTemplateListActivity.class);
            intent.putExtra(SmsTemplateListActivity.PARAM_ORDERIDS, orders);
            startActivity(intent);
        } else {
            Toast.makeText(this, "请选择订单", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked. Any returned data with a non-empty "scan_result" is put
        // into the finder's text.
        if(data != null) {
            switch (requestCode) {
                case 1: {
                    String result = data.getStringExtra("scan_result");
                    if(!TextUtils.isEmpty(result)) {
                        mFinder.setText(result);
                    }
                }
            }
        }
    }

    private void gotoNotificationRecord() {
        CNUrls.nav2Page(this, "cp://sendrecord");
    }


    private void gotoTemplateManagement() {
        CNUrls.nav2Page(this, "cp://smstemplateeditmode");
    }

    private void gotoBillList() {
        String url;

        // The "env" preference chooses the page host: 0 (also the default when the preference is
        // unset) picks the first URL, 1 picks the second, and any other value picks the third.
        if(CNSDK.instance().preferences().getInt("env", 0) == 0){
            url = "http://h5.test.example/app/sms-statics/index.html";
        }else if(CNSDK.instance().preferences().getInt("env", 0) == 1){
            url = "http://h5.pre.example/app/sms-statics/index.html";
        }else{
            url = "http://h5.prod.example/app/sms-statics/index.html";
        }

        StringBuilder s = new StringBuilder(url);
        // "tbpm=3" always opens the query string, so the optional parameters can start with "&".
        // The user id and session code are appended only when a session exists.
        s.append("?tbpm=3");
        if (CNSDK.instance().accountService().session() != null) {
            s.append("&user_id=").append(CNSDK.instance().accountService().session().getCnUserID());
            s.append("&session_code=").append(CNSDK.instance().accountService().session().getSession());
        }

        WVNavhelper.gotoWVWebView(this, s.toString(), getString(R.string.cn_menu_bill_list));
    }

    /**
     * The tip TextView is only changed when the response has need_show set to true and also
     * contains dispatch_tip. Otherwise the view keeps its layout state, and failed requests are
     * ignored the same way.
     */
    private void getTip(){
        JsonObjectRequest orderListTipRequest = CPJsonObjectRequest.generatorLKJsonObjectRequest("milavan_yima_dispatch_notification_gettip_response"
                , getOrderListTipParam(), new CPJsonObjectRequest.RequestHandler() {
            @Override
            public void onResponseSuccess(JSONObject response) {
                try {
                    if (response.has("need_show")
                            && response.getBoolean("need_show")
                            && response.has("dispatch_tip")) {
                        TextView mTipText = (TextView) findViewById(R.id.tip);
                        mTipText.setVisibility(View.VISIBLE);
                        mTipText.setText(response.getString("dispatch_tip"));
                        // The link is optional. Without it the tip is shown but tapping it does
                        // nothing.
                        if(response.has("dispatch_tip_link")){
                            final String link = response.getString("dispatch_tip_link");
                            mTipText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    WVNavhelper.gotoWVWebView(DeliveryOrderListActivity.this, link);
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseFailed(SimpleMsg msg) {

            }
        });
        // Caching is disabled, so each time the screen opens the tip is requested from the server
        // again.
        orderListTipRequest.setShouldCache(false);
        CNSDK.instance().requestQueue().add(orderListTipRequest);
    }

    /**
     * The only parameter is the "method" name.
     */
    private TreeMap<String,String> getOrderListTipParam() {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("method", "milavan.yima.dispatch.notification.gettip");
        return params;
    }

}
