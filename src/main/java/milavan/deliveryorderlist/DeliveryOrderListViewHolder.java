/*
 * Shows one delivery order as a row and handles its actions. Tapping toggles the check mark,
 * long-pressing asks whether to finish the order, and two buttons open the SMS template screen or
 * the phone dialer for the receiver. setData must run before any action, because every handler
 * reads the order it stores; check, sendMessage and makePhoneCall return early or show a toast
 * when it is null. Check changes and finished orders go out as order_check_state_changed and
 * order_finished broadcasts. Finishing also queues a status-update request whose reply is ignored.
 */
package milavan.deliveryorderlist;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import milavan.base.BaseViewHolder;
import milavan.base.CPJsonObjectRequest;
import milavan.cpsdk.CNSDK;
import milavan.cpsdk.R;
import milavan.helper.CNStatisticHelper;
import milavan.module.DeliveryOrder;
import milavan.module.SimpleMsg;
import milavan.template.SmsTemplateListActivity;
import milavan.util.StringUtil;
import milavan.widget.CustomDialog;

import com.android.volley.toolbox.JsonObjectRequest;

import java.text.DecimalFormat;
import java.util.TreeMap;

import org.json.JSONObject;

public class DeliveryOrderListViewHolder extends BaseViewHolder {

    private ImageView mCheckState;
    private TextView mMailNo;
    private TextView mNotifyCount;
    private TextView mReceiverName;
    private TextView mReceiverAddress;
    private TextView mDistance;
    /**
     * Order bound by setData. Handlers change its checked flag directly, and the adapter passes
     * its own list item, so the adapter sees the change.
     */
    private DeliveryOrder mDeliveryOrder;

    public DeliveryOrderListViewHolder(Context context, ViewGroup parent, int resId) {
        super(context, parent, resId);
        setupViews();
    }

    /**
     * Looks up views and wires listeners once per holder. The listeners read mDeliveryOrder at
     * click time, so they act on whichever order was bound last.
     */
    private void setupViews() {
        mCheckState = (ImageView) findViewById(R.id.check_state);
        mMailNo = (TextView) findViewById(R.id.mail_number);
        mNotifyCount = (TextView) findViewById(R.id.notify_count);
        mReceiverName = (TextView) findViewById(R.id.receiver_name);
        mReceiverAddress = (TextView) findViewById(R.id.receiver_address);
        mDistance = (TextView) findViewById(R.id.distance);


        View cellLayout = findViewById(R.id.order_cell);
        View messageSendAction = findViewById(R.id.action_send_message);
        View phoneAction = findViewById(R.id.action_make_phone_call);

        cellLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check();
            }
        });

        cellLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                finishOrder();
                return true;
            }
        });

        messageSendAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage();
            }
        });

        phoneAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                makePhoneCall();
            }
        });
    }

    public void setData(DeliveryOrder deliveryOrder) {
        this.mDeliveryOrder = deliveryOrder;

        mMailNo.setText("运单号：" + deliveryOrder.getMailNo());

        setNotification(deliveryOrder.getNotificationCount());

        // Empty name or address falls back to a placeholder string. When both are empty, the name
        // view is hidden and the address view shows a combined placeholder instead.
        boolean receiverNameEmpty = StringUtil.isEmpty(deliveryOrder.getReceiverName());
        boolean receiverAddrEmpty = StringUtil.isEmpty(deliveryOrder.getReceiverAddress());

        if (!receiverNameEmpty) {
            mReceiverName.setVisibility(View.VISIBLE);
            mReceiverName.setText(deliveryOrder.getReceiverName());
        } else {
            mReceiverName.setText(getResources().getString(R.string.cn_empty_receiver_name));
        }

        if (!receiverAddrEmpty) {
            mReceiverAddress.setText(deliveryOrder.getReceiverAddress());
        } else {
            mReceiverAddress.setText(getResources().getString(R.string.cn_empty_receiver_address));
        }

        if (receiverNameEmpty && receiverAddrEmpty) {
            mReceiverName.setVisibility(View.GONE);
            mReceiverAddress.setText(R.string.cn_empty_receiver_info);
        }

        // A distance of zero or less shows nothing. Below 1000 the value gets an m suffix.
        // Otherwise it is divided by 1000 and shown with at most one decimal, so 2340 becomes
        // 2.3km and 3000 becomes 3km.
        if (deliveryOrder.getDistance() > 0) {

            if (deliveryOrder.getDistance() < 1000) {
                mDistance.setText(deliveryOrder.getDistance() + "m");
            } else {
                double disKm = deliveryOrder.getDistance() / 1000.0;
                DecimalFormat decimalFormat = new DecimalFormat("#.#");
                mDistance.setText(decimalFormat.format(disKm) + "km");
            }
        } else {
            mDistance.setText("");
        }

        // An order that cannot receive messages is forced unchecked on every bind, so a check does
        // not survive an update that made it ineligible.
        if (!deliveryOrder.isCanSendMessage()) {
            deliveryOrder.setChecked(false);
        }

        if (deliveryOrder.isChecked()) {
            mCheckState.setImageResource(R.drawable.cn_icon_checked);
        } else {
            mCheckState.setImageResource(R.drawable.cn_icon_unchecked);
        }
    }

    private void setNotification(int count) {
        // A count of zero or less clears the text. Otherwise the count appears inside styled HTML
        // text, with the number in its own color.
        if (count <= 0) {
            mNotifyCount.setText("");
        } else {
            mNotifyCount.setText(Html.fromHtml("<font color='#001a33'>已通知<///font><font color='#1a87f6'>" + count + "<///font><font color='#001a33'>次<///font>"));
        }
    }

    private void check() {
        if (mDeliveryOrder == null) {
            return;
        }
        // Ineligible orders cannot be checked. The toast uses the server prompt first, then a
        // missing-phone message, then a generic one.
        if (!mDeliveryOrder.isCanSendMessage()) {
            String toastMsg;
            if (!StringUtil.isEmpty(mDeliveryOrder.getPrompt())) {
                toastMsg = mDeliveryOrder.getPrompt();
            } else if (StringUtil.isEmpty(mDeliveryOrder.getReceiverPhone())) {
                toastMsg = getResources().getString(R.string.cn_empty_receiver_phone);
            } else {
                toastMsg = "无法发送短信";
            }
            Toast.makeText(getContext(), toastMsg, Toast.LENGTH_SHORT).show();
        } else {
            // Eligible orders flip their flag and icon in place without a rebind, then broadcast
            // so selection counts can refresh.
            mDeliveryOrder.setChecked(!mDeliveryOrder.isChecked());
            if (mDeliveryOrder.isChecked()) {
                mCheckState.setImageResource(R.drawable.cn_icon_checked);
            } else {
                mCheckState.setImageResource(R.drawable.cn_icon_unchecked);
            }
            notifyCheckStateChanged();
        }
    }

    private void notifyCheckStateChanged() {
        Intent stateChangedIntent = new Intent("order_check_state_changed");
        getContext().sendBroadcast(stateChangedIntent);
    }

    private void notifyOrderFinished() {
        Intent finishIntent = new Intent("order_finished");
        // The order id is attached only when an order is bound, but the broadcast is sent either
        // way.
        if (mDeliveryOrder != null) {
            finishIntent.putExtra("order_id", mDeliveryOrder.getOrderId());
        }
        getContext().sendBroadcast(finishIntent);
    }

    private void sendMessage() {

        // The statistic hit is recorded before any check, so it also counts taps that send
        // nothing.
        CNStatisticHelper.customHit("30001");

        // A missing phone is checked before eligibility. The eligibility toast shows the prompt as
        // it is.
        if (mDeliveryOrder == null || StringUtil.isEmpty(mDeliveryOrder.getReceiverPhone())) {
            Toast.makeText(getContext(), R.string.cn_empty_receiver_phone, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!mDeliveryOrder.isCanSendMessage()) {
            Toast.makeText(getContext(), mDeliveryOrder.getPrompt(), Toast.LENGTH_SHORT).show();
            return;

        }
        Intent intent = new Intent(getContext(), SmsTemplateListActivity.class);
        // The template screen receives this single id wrapped in a one-element array.
        String[] orderIds = {mDeliveryOrder.getOrderId()};
        intent.putExtra(SmsTemplateListActivity.PARAM_ORDERIDS, orderIds);
        getContext().startActivity(intent);
    }


    public void finishOrder() {
        new CustomDialog.Builder(getContext())
                .setTitle("是否完成订单?")
                .setPositiveButton("完成", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request is only queued and the broadcast follows at once, so
                        // listeners hear of the finish even if the update later fails.
                        confirmToFinishOrder();
                        notifyOrderFinished();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create(R.layout.cn_custom_dialog_blue)
                .show();
    }

    /**
     * Both callbacks are empty, so neither success nor failure changes the row. Caching is off,
     * and a location refresh is requested after queueing.
     */
    private void confirmToFinishOrder() {
        final JsonObjectRequest request = CPJsonObjectRequest.generatorLKJsonObjectRequest(
                "milavan_yima_dispatch_order_status_update_response",
                getTakeMonetParams(),
                new CPJsonObjectRequest.RequestHandler() {
                    @Override
                    public void onResponseSuccess(JSONObject result) {
                    }

                    @Override
                    public void onResponseFailed(SimpleMsg errorMsg) {
                    }
                }

        );
        request.setShouldCache(false);
        CNSDK.instance().requestQueue().add(request);
        CNSDK.instance().locationService().updateLocation();
    }

    /**
     * order_id is left out when no order is bound, while method and status are always sent.
     */
    private TreeMap<String, String> getTakeMonetParams() {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("method", "milavan.yima.dispatch.order.status.update");
        if (mDeliveryOrder != null) {
            params.put("order_id", mDeliveryOrder.getOrderId());
        }
        params.put("status", "1");
        return params;
    }

    private void makePhoneCall() {
        CNStatisticHelper.customHit("30002");
        if (mDeliveryOrder == null || StringUtil.isEmpty(mDeliveryOrder.getReceiverPhone())) {
            Toast.makeText(getContext(), R.string.cn_empty_receiver_phone, Toast.LENGTH_SHORT).show();
            return;
        }

        // ACTION_DIAL only opens the dialer with the number filled in, so no call starts without
        // the user pressing call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mDeliveryOrder.getReceiverPhone()));
        startActivity(intent);
    }

}
