/*
 * Shows the cached SMS templates in a vertical list and lets the user pick one to send to the
 * order ids passed in the launch intent. The list is rebuilt from SmsTemplateCacheHelper's sorted
 * list, with section indices reset, at creation and again on every resume, so changes made on the
 * edit-mode page show up on return. The adapter receives the order ids and this activity as its
 * send listener. A successful send shows a toast and closes the page, while a failure only shows a
 * toast.
 */
package milavan.template;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import milavan.base.ToolbarActivity;
import milavan.constants.CNUrls;
import milavan.cpsdk.R;
import milavan.helper.SmsTemplateCacheHelper;

public class SmsTemplateListActivity extends ToolbarActivity implements SendMsgListener {
    /**
     * Intent extra key for the String array of order ids that a chosen template is sent to.
     */
    public static String PARAM_ORDERIDS = "orderids";
    private RecyclerView recyclerView;
    private SmsTemplateAdapter mAdapter;
    public String[] orderIds;

    @Override
    public void onCreate(Bundle savedinstanceState) {
        super.onCreate(savedinstanceState);
        getToolbar().setNavigationIcon(R.drawable.cn_icon_blue_back);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mAdapter = new SmsTemplateAdapter();
        mAdapter.insertItems(SmsTemplateCacheHelper.instance().resetSectionIndex(SmsTemplateCacheHelper.instance().getSortedList()), 0);
        mAdapter.setEnd(true);
        // Without this extra, orderIds stays null, and null is what the adapter receives.
        if (getIntent().hasExtra(PARAM_ORDERIDS)) {
            orderIds = getIntent().getStringArrayExtra(PARAM_ORDERIDS);
        }
        mAdapter.setOrderIds(orderIds);

        mAdapter.setSendMsgListener(this);
        recyclerView.setAdapter(mAdapter);
        findViewById(R.id.edit_mode_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CNUrls.nav2Page(SmsTemplateListActivity.this, "cp://smstemplateeditmode");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so clearing first keeps the items inserted
        // there from appearing twice.
        mAdapter.clearItems();
        mAdapter.insertItems(SmsTemplateCacheHelper.instance().resetSectionIndex(SmsTemplateCacheHelper.instance().getSortedList()), 0);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.cn_template_list_layout;
    }

    @Override
    public void onSendMsgSuccess() {
        Toast.makeText(this,"发送成功",Toast.LENGTH_SHORT).show();
        // Closing the page after success returns the user to the caller.
        finish();
    }

    @Override
    public void onSendMsgFailed() {
        Toast.makeText(this,"发送失败，请重新再试",Toast.LENGTH_SHORT).show();
    }
}
