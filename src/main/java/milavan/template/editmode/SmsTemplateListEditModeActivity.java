/*
 * Edit-mode page that lists the cached templates, opens the template editor from an add button,
 * and handles deletes through the OnTemplateChangedListener callback. Both a resume and a delete
 * rebuild the adapter from the cache in the same three steps: clear, insert the sorted list with
 * section indices reset, then notify. The listener is registered before any items are inserted or
 * the adapter is attached, so every bound row can reach it.
 */
package milavan.template.editmode;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import milavan.base.ToolbarActivity;
import milavan.constants.CNUrls;
import milavan.cpsdk.R;
import milavan.helper.SmsTemplateCacheHelper;
import milavan.module.SmsTemplate;
import milavan.template.OnTemplateChangedListener;

public class SmsTemplateListEditModeActivity extends ToolbarActivity implements OnTemplateChangedListener {
    private RecyclerView recyclerView;
    private SmsTemplateEditAdapter mAdapter;
    private View mAddTemplateBtn;

    @Override
    public void onCreate(Bundle savedinstanceState) {
        super.onCreate(savedinstanceState);
        getToolbar().setNavigationIcon(R.drawable.cn_icon_blue_back);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mAdapter = new SmsTemplateEditAdapter();
        // Set before the adapter is attached, so no row binds with a null listener that the delete
        // dialog would then call.
        mAdapter.setOntemplateChangedListener(this);
        mAdapter.insertItems(SmsTemplateCacheHelper.instance().resetSectionIndex(SmsTemplateCacheHelper.instance().getSortedList()), 0);
        mAdapter.setEnd(true);
        recyclerView.setAdapter(mAdapter);


        mAddTemplateBtn = findViewById(R.id.add_template_btn);
        mAddTemplateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CNUrls.nav2Page(SmsTemplateListEditModeActivity.this, "cp://editsmstemplate");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAdapter.clearItems();
        // Resuming from the editor picks up templates that were added or changed there.
        mAdapter.insertItems(SmsTemplateCacheHelper.instance().resetSectionIndex(SmsTemplateCacheHelper.instance().getSortedList()), 0);
        mAdapter.notifyDataSetChanged();

        mAddTemplateBtn.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.cn_template_list_edit_mode_layout;
    }


    @Override
    public void onTemplateDeleted(SmsTemplate template) {
        //删除条目
        SmsTemplateCacheHelper.instance().delete(template);
        //刷新view
        mAdapter.clearItems();
        // Same rebuild as in onResume, so the list and its section headers match the cache after
        // the delete.
        mAdapter.insertItems(SmsTemplateCacheHelper.instance().resetSectionIndex(SmsTemplateCacheHelper.instance().getSortedList()), 0);
        mAdapter.notifyDataSetChanged();
    }
}
