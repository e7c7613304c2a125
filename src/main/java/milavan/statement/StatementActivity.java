/*
 * Hosts the account statement screen: a pull-to-refresh vertical list whose rows, header and
 * paging all come from StatementAdapter, plus a help button that opens a web page through
 * WVNavhelper. The adapter is handed the SwipeRefreshLayout so it can drive the refresh indicator
 * itself. A swipe and every return to the foreground both reload the list from the start.
 */
package milavan.statement;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import milavan.base.ToolbarActivity;
import milavan.cpsdk.R;
import milavan.helper.WVNavhelper;

public class StatementActivity extends ToolbarActivity implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private StatementAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedinstanceState) {
        super.onCreate(savedinstanceState);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mAdapter = new StatementAdapter();
        // Must happen before any reset, so the adapter has the layout whose refresh indicator it
        // controls.
        mAdapter.setSwipeRefreshLayout(swipeRefreshLayout);
        recyclerView.setAdapter(mAdapter);
        findViewById(R.id.qa_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WVNavhelper.gotoWVWebView(StatementActivity.this, "http://www.taobao.com/go/rgn/milavan/postmanawardfaq.php");
            }
        });
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.cn_statement_layout;
    }

    @Override
    public void onRefresh() {
        // The false argument is the clearData flag of StatementAdapter.reset, so the rows already
        // shown are not cleared first.
        mAdapter.reset(false);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Because onResume also follows onCreate, this call performs the first load too, and it
        // reloads whenever the user comes back, for example after a withdrawal.
        mAdapter.reset(false);
    }
}
