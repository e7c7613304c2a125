/*
 * Screen listing the per-recipient SMS results of one send record, with pull-to-refresh. The
 * static startActivity puts the record into the intent as a parcelable extra. onCreate reads that
 * extra, binds the views, then builds the adapter that loads and renders the list. A refresh
 * gesture resets the adapter, which also holds the refresh layout.
 */
package milavan.smsrecord;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import milavan.base.ToolbarActivity;
import milavan.cpsdk.R;
import milavan.module.SendRecord;

public class SmsNotificationDetailActivity extends ToolbarActivity implements SwipeRefreshLayout.OnRefreshListener {
    private static final String PARAM_NOTIFICATION_RECORD = "param_notification_record";
    private SendRecord mSendRecord;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private SmsNotificationDetailAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initParam runs before loadData so the adapter receives the record, and
        // setupUI runs before loadData so mRecyclerView exists. mSendRecord stays null without the
        // extra; the adapter checks for that.
        initParam();
        setupUI();
        loadData();
    }

    private void initParam() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(PARAM_NOTIFICATION_RECORD)) {
            mSendRecord = intent.getParcelableExtra(PARAM_NOTIFICATION_RECORD);
        }
    }

    private void setupUI() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        getToolbar().setNavigationIcon(R.drawable.cn_icon_blue_back);
    }

    private void loadData() {
        mAdapter = new SmsNotificationDetailAdapter(mSendRecord);
        mAdapter.setSwipeRefreshLayout(mSwipeRefreshLayout);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.cn_activity_sms_notification_detail;
    }

    @Override
    public void onRefresh() {
        if (mAdapter != null) {
            // The adapter exists only after loadData has run, hence the null check.
            mAdapter.reset(false);
        }
    }

    public static void startActivity(Context context, SendRecord sendRecord) {
        // A null context or record returns silently without starting anything.
        if (context == null || sendRecord == null) {
            return;
        }

        Intent intent = new Intent(context, SmsNotificationDetailActivity.class);
        intent.putExtra(PARAM_NOTIFICATION_RECORD, sendRecord);
        context.startActivity(intent);
    }
}
