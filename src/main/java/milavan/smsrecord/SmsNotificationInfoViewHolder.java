/*
 * Renders one SMS notification row and offers resend and dial actions for failed messages. setData
 * stores the item and fills the views. setNotificationState switches text, colour, icon and action
 * visibility on the failed flag. The resend action posts a request and, on success, marks the
 * stored item as not failed and re-renders it, which hides the actions. The call action opens the
 * dialer. Both actions need a non-empty receiver phone and otherwise show a toast.
 */
package milavan.smsrecord;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import milavan.base.BaseViewHolder;
import milavan.base.CPJsonObjectRequest;
import milavan.cpsdk.CNSDK;
import milavan.cpsdk.R;
import milavan.module.SimpleMsg;
import milavan.module.SmsNotificationInfo;
import milavan.util.StringUtil;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.TreeMap;

import org.json.JSONObject;

public class SmsNotificationInfoViewHolder extends BaseViewHolder {
    private TextView mMailNo;
    private TextView mNotifyState;
    private TextView mReceiverName;
    private TextView mReceiverAddress;
    private View mActions;

    /**
     * Item last passed to setData; null before the first bind, which is why both action handlers
     * check it.
     */
    private SmsNotificationInfo mNotificationInfo;

    public SmsNotificationInfoViewHolder(Context context, ViewGroup parent, int layoutId) {
        super(context, parent, layoutId);
        // Views are looked up once per holder; setData only fills them.
        setupViews();
    }

    private void setupViews() {
        mMailNo = (TextView) findViewById(R.id.mail_number);
        mNotifyState = (TextView) findViewById(R.id.notify_state);
        mReceiverName = (TextView) findViewById(R.id.receiver_name);
        mReceiverAddress = (TextView) findViewById(R.id.receiver_address);
        mActions = findViewById(R.id.actions_module);

        View actionSendMessage = findViewById(R.id.action_send_message);
        View actionMakePhoneCall = findViewById(R.id.action_make_phone_call);

        actionSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

        actionMakePhoneCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makePhoneCall();
            }
        });
    }

    public void setData(SmsNotificationInfo info) {
        mNotificationInfo = info;

        // setData expects a non-null info; the mail number gets a fixed label prefix.
        mMailNo.setText("运单号：" + info.getMailNo());
        setNotificationState(info);
        mReceiverName.setText(info.getReceiverName());
        mReceiverAddress.setText(info.getReceiverAddress());
    }

    private void setNotificationState(SmsNotificationInfo info) {
        if (info.isFailed()) {
            // An empty failure description falls back to a fixed failure text.
            mNotifyState.setText(StringUtil.isEmpty(info.getFailedDesc()) ? "发送失败" : info.getFailedDesc());
            mNotifyState.setTextColor(getResources().getColor(R.color.cn_send_sms_failed_text));
            mNotifyState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cn_icon_send_sms_failed, 0, 0, 0);
            // The actions are visible only for failed messages.
            mActions.setVisibility(View.VISIBLE);
        } else {
            mNotifyState.setText("发送成功");
            mNotifyState.setTextColor(getResources().getColor(R.color.cn_send_sms_success_text));
            mNotifyState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mActions.setVisibility(View.GONE);
        }
    }

    private void sendMessage() {
        // The phone is required here even though the request identifies the message by its id.
        if (mNotificationInfo != null && !StringUtil.isEmpty(mNotificationInfo.getReceiverPhone())) {
            JsonObjectRequest request = CPJsonObjectRequest.generatorLKJsonObjectRequest("milavan_yima_sms_sendrepeat_response",
                    getResendParams(), new CPJsonObjectRequest.RequestHandler() {
                        @Override
                        public void onResponseSuccess(JSONObject response) {
                            dismissProgressDialog();
                            // This changes the same object the adapter's list handed to setData,
                            // so the success state survives rebinding.
                            mNotificationInfo.setFailed(false);
                            setNotificationState(mNotificationInfo);
                        }

                        @Override
                        public void onResponseFailed(SimpleMsg errorMsg) {
                            dismissProgressDialog();
                            Toast.makeText(getContext(), errorMsg.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    });
            request.setShouldCache(false);
            CNSDK.instance().requestQueue().add(request);
            // The dialog is shown after queueing, and both callbacks dismiss it.
            showProgressDialog("发送中...");
        } else {
            Toast.makeText(getContext(), R.string.cn_empty_receiver_phone, Toast.LENGTH_SHORT).show();
        }
    }

    private TreeMap<String, String> getResendParams() {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("method", "milavan.yima.sms.sendrepeat");
        // Precondition: mNotificationInfo is non-null, which holds because this is reached only
        // after sendMessage's check.
        params.put("repeat_id", Long.toString(mNotificationInfo.getSmsNotificationId()));
        return params;
    }

    private void makePhoneCall() {
        if (mNotificationInfo != null && !StringUtil.isEmpty(mNotificationInfo.getReceiverPhone())) {
            // ACTION_DIAL opens the dialer with the number filled in; the user places the call, so
            // no call permission is involved.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mNotificationInfo.getReceiverPhone()));
            startActivity(intent);
        } else {
            Toast.makeText(getContext(), R.string.cn_empty_receiver_phone, Toast.LENGTH_SHORT).show();
        }
    }
}
