/*
 * Binds one SMS template to a list row and, depending on edit mode, either offers edit and delete
 * buttons or makes the whole row send the template to the held order ids. Callers set edit mode,
 * listener and order ids before setSmsTemplate, because it reads isEditMode when choosing which
 * click handlers to attach. Sending goes through a confirmation dialog, then a progress dialog,
 * then one network request built from the template's client-editable parameters. mSendMsgRequest
 * holds the request in flight so that another tap meanwhile is dropped. On success a broadcast
 * names the sent order ids, and the send listener hears the outcome either way.
 */
package milavan.template;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import milavan.base.BaseViewHolder;
import milavan.base.CPJsonObjectRequest;
import milavan.cpsdk.CNSDK;
import milavan.cpsdk.R;
import milavan.module.SimpleMsg;
import milavan.module.SmsTemplate;
import milavan.module.SmsTemplateAttribute;
import milavan.widget.CustomDialog;
import milavan.widget.RichTextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class SmsTemplateViewHolder extends BaseViewHolder {
    private ImageView mTemplateTypeImg;
    private TextView mTemplateTypeTV;
    private TextView mTemplateTitleTV;
    private RichTextView mTemplateContentTV;
    private View mSectionHeaderLay;
    private Button mEditBtn;
    private Button mDeleteBtn;
    private SmsTemplate mSmsTemplate;
    private boolean isEditMode;
    private OnTemplateChangedListener listener;
    private String[] mOrderIds;
    private JsonObjectRequest mSendMsgRequest;
    private SendMsgListener mSendMsglistener;
    private View mPaddingTopView;


    /**
     * Unlike the other constructor, this one skips setupViews, so the view fields stay null; only
     * the three-argument constructor gives a holder that setSmsTemplate can bind.
     */
    public SmsTemplateViewHolder(View v) {
        super(v);
    }

    public SmsTemplateViewHolder(Context context, ViewGroup parent, int resId) {
        super(context, parent, resId);
        setupViews();
    }

    private void setupViews() {
        mTemplateTypeImg = (ImageView) findViewById(R.id.template_type_img);
        mTemplateTypeTV = (TextView) findViewById(R.id.template_type_tv);
        mTemplateTitleTV = (TextView) findViewById(R.id.template_title_tv);
        mTemplateContentTV = (RichTextView) findViewById(R.id.template_content_tv);
        mSectionHeaderLay = findViewById(R.id.section_header_lay);
        mEditBtn = (Button) findViewById(R.id.template_edit_btn);
        mDeleteBtn = (Button) findViewById(R.id.template_delete_btn);
        mPaddingTopView = findViewById(R.id.padding_top_view);
    }

    /**
     * isEditMode is read here at bind time, while mOrderIds is read only when the row is tapped,
     * so order ids set after binding still count.
     */
    public void setSmsTemplate(final SmsTemplate smsTemplate) {
        mSmsTemplate = smsTemplate;
        mTemplateTypeImg.setBackgroundColor(smsTemplate.getColor());
        mTemplateTypeTV.setText(smsTemplate.getTitle());
        mTemplateTitleTV.setText(smsTemplate.getTemplateName());
        mTemplateContentTV.setRichText(
                smsTemplate.getContent()
                , smsTemplate.getParameters().getParameters(),
                0xFA641F, 0x8A9299, true);
        // Both branches set visibility because holders are recycled, and a reused row must drop a
        // header shown for its previous template.
        if (smsTemplate.isSectionHeader()) {
            mSectionHeaderLay.setVisibility(View.VISIBLE);
            mPaddingTopView.setVisibility(View.VISIBLE);
        } else {
            mSectionHeaderLay.setVisibility(View.GONE);
            mPaddingTopView.setVisibility(View.GONE);
        }
        if (isEditMode) {
            mEditBtn.setVisibility(View.VISIBLE);
            mDeleteBtn.setVisibility(View.VISIBLE);
        } else {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The title counts the order ids, using 0 when mOrderIds is null; with three
                    // ids it reads "确认发送3条" followed by the template title.
                    new CustomDialog.Builder(getContext())
                            .setTitle("确认发送" + (mOrderIds == null ? 0 : mOrderIds.length) + "条" + smsTemplate.getTitle() + "吗?")
                            .setMessage(smsTemplate.getRealContent())
                            .setPositiveButton("完成", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The progress dialog opens before doSendMsg, and every exit
                                    // of doSendMsg dismisses it, including the early return.
                                    showProgressDialog("发送中...");
                                    doSendMsg();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).setTitleIcon(R.drawable.cn_send_msg_dialog_icon).create(R.layout.cn_custom_dialog_blue).show();

                }
            });
        }
        mEditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The template travels as an Intent extra, which requires SmsTemplate to be
                // Serializable or Parcelable for this putExtra overload.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("cp://editsmstemplate"));
                intent.putExtra(EditTemplateActivity.PARAMS_ISEDITMODE, true);
                intent.putExtra(EditTemplateActivity.PARAMS_TEMPLATE, mSmsTemplate);
                startActivity(intent);
            }
        });
        mDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CustomDialog.Builder(getContext())
                        .setTitle("是否删除模板?")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialRequest, int which) {
                                // No null check here, so a holder bound in edit mode needs its
                                // listener set first; SmsTemplateEditAdapter does this.
                                listener.onTemplateDeleted(smsTemplate);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialRequest, int which) {
                                dialRequest.dismiss();
                            }
                        })
                        .create(R.layout.cn_custom_dialog_blue).show();
            }
        });
    }

    private void doSendMsg() {

        if (mSendMsgRequest != null) {
            //请求已经在进行中了，直接返回
            dismissProgressDialog();
            return;
        }

        // The parameters are built now, so the attribute values at tap time are what is sent.
        mSendMsgRequest = CPJsonObjectRequest.generatorLKJsonObjectRequest("milavan_yima_sms_send_response", getSendMsgParams(), new CPJsonObjectRequest.RequestHandler() {
            @Override
            public void onResponseSuccess(JSONObject responseJSONObj) {
                // Notify send msg complete
                notifySmsSendComplete();

                dismissProgressDialog();
                // Clearing the field in both callbacks lets a later tap send again.
                mSendMsgRequest = null;
                if (mSendMsglistener != null) {
                    mSendMsglistener.onSendMsgSuccess();
                }
            }

            @Override
            public void onResponseFailed(SimpleMsg simpleMsg) {
                dismissProgressDialog();
                mSendMsgRequest = null;
                if (mSendMsglistener != null) {
                    mSendMsglistener.onSendMsgFailed();
                }
            }
        });
        // Volley is told not to keep a cached response for this one-off send.
        mSendMsgRequest.setShouldCache(false);
        CNSDK.instance().requestQueue().add(mSendMsgRequest);
        CNSDK.instance().locationService().updateLocation();

    }

    /**
     * Wraps the send payload as a "method" entry plus a "paras" JSON string holding content, order
     * ids, template name and id. Only attributes typed CLIENT_EDITABLE_PARAMETER enter content,
     * keyed by title, so a duplicate title keeps the last value. For example, an editable
     * attribute titled "name" with value "A" and a non-editable one give content {"name":"A"}.
     */
    private TreeMap<String, String> getSendMsgParams() {
        TreeMap<String, String> paramlist = new TreeMap<>();

        HashMap<String, Object> parameter = new HashMap<>();
        HashMap<String, String> params = new HashMap<>();
        for (SmsTemplateAttribute attri : mSmsTemplate.getParameters().getParameters()) {
            if ("CLIENT_EDITABLE_PARAMETER".equals(attri.getType())) {
                params.put(attri.getTitle(), attri.getValue());
            }
        }

        parameter.put("content", params);
        parameter.put("orderIdList", mOrderIds);
        parameter.put("templateName", mSmsTemplate.getTemplateName());
        parameter.put("templateId", mSmsTemplate.getTemplateId());

        paramlist.put("method", "milavan.yima.sms.send");
        paramlist.put("paras", JSON.toJSONString(parameter));


        return paramlist;

    }

    public void setIsEditMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
    }

    public void setOnTemplateChangedListener(OnTemplateChangedListener listener) {
        this.listener = listener;
    }

    public void setOrderIds(String[] orderIds) {
        mOrderIds = orderIds;
    }

    private void notifySmsSendComplete() {
        // Nothing is broadcast when there are no order ids, whether null or empty.
        if(mOrderIds == null || mOrderIds.length ==0){
            return;
        }
        // Receivers of this action get the same order id array that was sent.
        Intent i = new Intent("order_notification_state_changed");
        i.putExtra("order_ids", mOrderIds);
        getContext().sendBroadcast(i);

    }

    public void setSendMsglistener(SendMsgListener sendMsglistener) {
        mSendMsglistener = sendMsglistener;
    }
}
