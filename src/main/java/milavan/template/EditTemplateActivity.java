/*
 * A screen for creating or editing a named SMS template. The template catalogue is a JSON array
 * cached in preferences under template_list_info and fetched from the server when that entry is
 * empty. setupView parses the catalogue and fills the template grid, the editable-attribute list
 * and a live preview; it shows a retry layout when there is nothing to show. Edits flow from each
 * AttributeEditView through onAttributeChanged into the chosen template's parameters, which the
 * save button validates before handing the template to SmsTemplateCacheHelper. In edit mode the
 * catalogue is narrowed to the template passed in the intent, and the selection is locked.
 */
package milavan.template;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import milavan.base.CPJsonObjectRequest;
import milavan.base.ToolbarActivity;
import milavan.cpsdk.CNSDK;
import milavan.cpsdk.R;
import milavan.helper.SmsTemplateCacheHelper;
import milavan.module.SimpleMsg;
import milavan.module.SmsTemplate;
import milavan.module.SmsTemplateAttribute;
import milavan.widget.RichTextView;
import milavan.widget.WrapContentGridView;
import milavan.widget.WrapContentListView;

import com.alibaba.fastjson.JSON;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class EditTemplateActivity extends ToolbarActivity implements OnAttributeChangedListener {
    private WrapContentGridView mComplaintGV;
    private ChooseTemplateAdapter mChooseTemplateAdapter;
    private List<SmsTemplate> mSmsTemplates;
    private SmsTemplate mSelectedTemplate;
    private WrapContentListView mSmstemplateAttributesList;
    private RichTextView mRichTextView;
    private EditText mNameET;

    /**
     * These are the intent extra keys: the template to preselect or edit, and a boolean that
     * switches to edit mode (default false).
     */
    public static String PARAMS_TEMPLATE = "template";
    public static String PARAMS_ISEDITMODE = "is_editmode";
    private boolean isEditMode;
    private EditAttributesAdapter mEditAttributesAdapter;
    private Button mSaveBtn;
    private View mEditTemplateInfoLay;
    private View mRetryLay;

    @Override
    public void onCreate(Bundle savedinstanceState) {
        super.onCreate(savedinstanceState);


        getToolbar().setNavigationIcon(R.drawable.cn_icon_blue_back);
        // The extra is used only when it unparcels as an SmsTemplate; otherwise mSelectedTemplate
        // stays null and setupView highlights the first grid item.
        if(getIntent().hasExtra(PARAMS_TEMPLATE) && getIntent().getParcelableExtra(PARAMS_TEMPLATE) instanceof SmsTemplate){
            mSelectedTemplate = getIntent().getParcelableExtra(PARAMS_TEMPLATE);
        }
        if(getIntent().hasExtra(PARAMS_ISEDITMODE)){
            isEditMode = getIntent().getBooleanExtra(PARAMS_ISEDITMODE,false);
        }
        if(isEditMode){
            setTitle("编辑模板");
        }else{
            setTitle("新建模板");
        }
        mRetryLay = findViewById(R.id.retry_lay);
        mEditTemplateInfoLay = findViewById(R.id.edit_template_info_lay);
        mSaveBtn = (Button) findViewById(R.id.save_btn);
        findViewById(R.id.retry_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog("模板获取中");
                getTemplateList();
            }
        });
        // A non-empty cached catalogue builds the screen at once without a request; an empty or
        // missing one shows a progress dialog and fetches first.
        if(!TextUtils.isEmpty(CNSDK.instance().preferences().getString("template_list_info",""))){
            setupView();
        }else{
            showProgressDialog("模板获取中");
            getTemplateList();
        }
    }

    /**
     * 显示重试按钮
     */
    private void showRetryView(){
        mSaveBtn.setVisibility(View.GONE);
        mEditTemplateInfoLay.setVisibility(View.GONE);
        mRetryLay.setVisibility(View.VISIBLE);
    }
    private void setupView() {
        mRetryLay.setVisibility(View.GONE);
        mSaveBtn.setVisibility(View.VISIBLE);
        mEditTemplateInfoLay.setVisibility(View.VISIBLE);

        mComplaintGV = (WrapContentGridView) findViewById(R.id.cn_template_gv);
        mSmstemplateAttributesList = (WrapContentListView) findViewById(R.id.smstemplate_attributes);
        mChooseTemplateAdapter = new ChooseTemplateAdapter();
        // fastjson builds new SmsTemplate objects on every run of setupView, so values typed into
        // the previous list are not carried over.
        mSmsTemplates = JSON.parseArray(CNSDK.instance().preferences().getString("template_list_info",""), SmsTemplate.class);
        // Edit mode narrows the list to the passed-in template, so the grid shows one cell and the
        // selection below lands on index 0.
        if(isEditMode){
            mSmsTemplates.clear();
            mSmsTemplates.add(mSelectedTemplate);
        }
        if(mSmsTemplates.isEmpty()){
            showRetryView();
            return;
        }
        mChooseTemplateAdapter.addTemplateList(mSmsTemplates);
        // The preselected template is matched by templateId; if nothing matches, or nothing was
        // passed, the first template is highlighted. For example, with ids [a, b, c] and a passed
        // template whose id is b, index 1 is selected.
        if(mSelectedTemplate != null){
            int index = -1;
            for(int i = 0 ; i < mSmsTemplates.size(); i ++){
                if(mSelectedTemplate.getTemplateId().equals(mSmsTemplates.get(i).getTemplateId())){
                    index = i;
                    break;
                }
            }
            if(index != -1){
                mChooseTemplateAdapter.setSelectedItemId(index);
            }else{
                mChooseTemplateAdapter.setSelectedItemId(0);
            }
        }else{
            mChooseTemplateAdapter.setSelectedItemId(0);
        }
        mComplaintGV.setAdapter(mChooseTemplateAdapter);

        mComplaintGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The template cannot be switched in edit mode, so clicks are ignored.
                if(isEditMode){
                    return;
                }
                ChooseTemplateAdapter adapter = (ChooseTemplateAdapter) mComplaintGV.getAdapter();
                adapter.setSelectedItemId(position);
                adapter.notifyDataSetChanged();
                ArrayList<SmsTemplateAttribute> attributes = new ArrayList<>();
                // Only parameters of type CLIENT_EDITABLE_PARAMETER get input rows; the preview
                // still receives the full parameter array.
                for (int i = 0; i < getSelectedTemplateNow().getParameters().getParameters().length; i++) {
                    if ("CLIENT_EDITABLE_PARAMETER".equals(getSelectedTemplateNow().getParameters().getParameters()[i].getType())) {
                        attributes.add(getSelectedTemplateNow().getParameters().getParameters()[i]);
                    }
                }
                mEditAttributesAdapter.resetAttributeList(attributes);
                mEditAttributesAdapter.notifyDataSetChanged();
                mRichTextView.setRichText(getSelectedTemplateNow().getContent(), getSelectedTemplateNow().getParameters().getParameters());
            }
        });
        // The grid listener above reads this adapter and mRichTextView only when a click arrives,
        // after setupView has assigned both.
        mEditAttributesAdapter = new EditAttributesAdapter(this);
        ArrayList<SmsTemplateAttribute> attributes = new ArrayList<>();
        for (int i = 0; i < getSelectedTemplateNow().getParameters().getParameters().length; i++) {
            if ("CLIENT_EDITABLE_PARAMETER".equals(getSelectedTemplateNow().getParameters().getParameters()[i].getType())) {
                attributes.add(getSelectedTemplateNow().getParameters().getParameters()[i]);
            }
        }
        mEditAttributesAdapter.addAttributeList(attributes);
        mSmstemplateAttributesList.setAdapter(mEditAttributesAdapter);
        mRichTextView = (RichTextView) findViewById(R.id.template_content_tv);
        mRichTextView.setRichText(getSelectedTemplateNow().getContent(), getSelectedTemplateNow().getParameters().getParameters());
        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation stops at the first failure with a toast: first an empty name, then,
                // for each editable parameter, an empty value or one outside min to max.
                if(TextUtils.isEmpty(mNameET.getText().toString())){
                    Toast.makeText(EditTemplateActivity.this,"请输入模板名称",Toast.LENGTH_SHORT).show();
                } else {
                    for (SmsTemplateAttribute attribute : getSelectedTemplateNow().getParameters().getParameters()) {
                        if ("CLIENT_EDITABLE_PARAMETER".equals(attribute.getType())) {
                            if(TextUtils.isEmpty(attribute.getValue())){
                                Toast.makeText(EditTemplateActivity.this,"请输入"+attribute.getDesp(),Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if(SmsTemplateAttribute.VALUETYPE_NUMBER.equals(attribute.getValueType())){
                                // A value that fails to parse leaves num at 0. For example,
                                // 99999999999 overflows int, is checked as 0, and with min 1 is
                                // reported as too small.
                                int num = 0;
                                try{
                                    num = Integer.parseInt(attribute.getValue());
                                }catch (Exception e){}
                                if(num > attribute.getMax()){
                                    Toast.makeText(EditTemplateActivity.this,"您输入的"+attribute.getDesp()+"超过最大限制",Toast.LENGTH_SHORT).show();
                                    return;
                                }else if(num < attribute.getMin()){
                                    Toast.makeText(EditTemplateActivity.this,"您输入的"+attribute.getDesp()+"太小了",Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }else{
                                // For text values, min and max bound the number of characters
                                // rather than the value itself.
                                if(attribute.getValue().length() > attribute.getMax()){
                                    Toast.makeText(EditTemplateActivity.this,"您输入的"+attribute.getDesp()+"超过最大限制",Toast.LENGTH_SHORT).show();
                                    return;
                                }else if(attribute.getValue().length() < attribute.getMin()){
                                    Toast.makeText(EditTemplateActivity.this,"您输入的"+attribute.getDesp()+"太短了",Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }

                        }
                    }
                    // A new template is the grid selection, stamped with a random UUID as its
                    // private id; an edited template keeps its existing id.
                    if(!isEditMode){
                        mSelectedTemplate = mSmsTemplates.get(mChooseTemplateAdapter.getSelectItemId());
                        mSelectedTemplate.setTemplatePrivateId(UUID.randomUUID().toString());
                    }
                    // Creation time and name are rewritten on every save, edits included, before
                    // the template goes to the cache helper and the screen closes.
                    mSelectedTemplate.setCreateTime(System.currentTimeMillis());
                    mSelectedTemplate.setTemplateName(mNameET.getText().toString());
                    SmsTemplateCacheHelper.instance().update(mSelectedTemplate);
                    finish();
                }
            }
        });
        mNameET = (EditText) findViewById(R.id.attribute_info_et);
        mNameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The header mirrors the name as it is typed and shows the prompt text again when
                // the field is emptied.
                if(s.length() > 0) ((TextView)findViewById(R.id.template_title_tv)).setText(s.toString());
                else ((TextView)findViewById(R.id.template_title_tv)).setText("请输入模板名称");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // This runs after the watcher is attached, so the header also shows the existing name.
        if(isEditMode){
            mNameET.setText(mSelectedTemplate.getTemplateName());
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.cn_edit_template_lay;
    }

    /**
     * Every parameter whose title equals the changed one gets the new value, because the loop has
     * no early exit; the preview is then redrawn from the whole array. The value is stored on the
     * template object itself, so switching grid cells and back keeps what was typed.
     */
    @Override
    public void onAttributeChanged(String attributeValue,String attributeTitle) {
        for(int i = 0; i < getSelectedTemplateNow().getParameters().getParameters().length; i ++){
            if(getSelectedTemplateNow().getParameters().getParameters()[i].getTitle().equals(attributeTitle)){
                getSelectedTemplateNow().getParameters().getParameters()[i].setValue(attributeValue);
            }
        }
        mRichTextView.setRichText(getSelectedTemplateNow().getContent(), getSelectedTemplateNow().getParameters().getParameters());
    }

    /**
     * Returns the template now on screen: the intent's template in edit mode, otherwise the
     * catalogue entry at the grid's highlighted index.
     */
    private SmsTemplate getSelectedTemplateNow(){
        return isEditMode ? mSelectedTemplate:mSmsTemplates.get(mChooseTemplateAdapter.getSelectItemId());
    }

    /**
     * The version last returned by the server, or 0 before any fetch, is sent with the request;
     * the TreeMap keeps the parameters sorted by key.
     */
    private TreeMap<String, String> getTemplateListParams() {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("method", "milavan.yima.sms.template.get");
        params.put("version",CNSDK.instance().preferences().getString("template_version","0"));
        return params;
    }


    private JsonObjectRequest templateListRequest;
    private void getTemplateList(){
        templateListRequest = CPJsonObjectRequest.generatorLKJsonObjectRequest("milavan_yima_sms_template_get_response", getTemplateListParams(), new CPJsonObjectRequest.RequestHandler() {
            @Override
            public void onResponseSuccess(JSONObject response) {
                dismissProgressDialog();
                try {
                    // A response without template_list.sms_template is ignored: nothing is stored,
                    // and only the progress dialog is dismissed.
                    if(!response.has("template_list") || !response.getJSONObject("template_list").has("sms_template")){
                        return;
                    }
                    // The array is cached before setupView runs because setupView reads the
                    // catalogue back from preferences, not from this response.
                    CNSDK.instance().preferences().edit().putString("template_list_info", response.getJSONObject("template_list").getJSONArray("sms_template").toString()).commit();
                    setupView();
                    // The version is saved only after the view is built, and later requests send
                    // it as the version parameter.
                    if(response.has("version")) {
                        CNSDK.instance().preferences().edit().putString("template_version", response.getString("version")).commit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseFailed(SimpleMsg errorMsg) {
                dismissProgressDialog();
                // On failure the form is replaced by the retry layout, whose button restarts this
                // same fetch.
                showRetryView();
            }
        });
        // Volley's response cache is turned off, so every attempt goes to the network.
        templateListRequest.setShouldCache(false);
        CNSDK.instance().requestQueue().add(templateListRequest);
        CNSDK.instance().locationService().updateLocation();
    }
}
