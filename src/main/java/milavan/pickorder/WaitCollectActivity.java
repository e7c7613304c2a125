/*
 * Shows one pickup order as it moves through three steps: grabbed, package taken, and waybill
 * number sent back. onCreate gets the order from the intent's Parcelable extra, or from
 * OrderCacheHelper followed by a detail request, then renders it with updateHeaderInfo and
 * updateStepView. updateStepView is the only method that changes mCurrentStep, and it runs again
 * after the take-package request, the detail request and the waybill screen's result. While the
 * order waits for pickup, a runnable on mHandle updates a timer every second, counting down to the
 * deadline and then counting up the overdue time. A push listener lives from onCreate to onDestroy
 * and reacts to cancel and payment messages for this order id.
 */
package milavan.pickorder;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import milavan.base.CPJsonObjectRequest;
import milavan.base.ImageCacheManager;
import milavan.base.ToolbarActivity;
import milavan.cpsdk.CNSDK;
import milavan.cpsdk.R;
import milavan.helper.OrderCacheHelper;
import milavan.module.Custom;
import milavan.module.OperateOrderRspDTO;
import milavan.module.Order;
import milavan.module.OrderDetail;
import milavan.module.SimpleMsg;
import milavan.widget.CircleImageView;
import milavan.widget.CustomDialog;
import milavan.widget.OrderAddressItemView;
import milavan.widget.TimeProgressView;

import com.alibaba.fastjson.JSON;
import com.alibaba.wukong.WKManager;
import com.alibaba.wukong.push.CustomData;
import com.alibaba.wukong.push.WKPushListener;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 等待取件页面
 */
public class WaitCollectActivity extends ToolbarActivity {

    /**
     * Intent extra keys shared with the screens this one starts. A PARAMS_FROM value equal to
     * SOURCE_FROM_GRAB (compared ignoring case) makes onCreate show the grab-success dialog;
     * onCreate reads the literal "order", which matches PARAMS_ORDER.
     */
    public static final String PARAMS_FROM = "source_from";
    public static final String PARAMS_ORDER = "order";
    public static final String PARAMS_ORDER_ID = "order_id";
    public static final String PARAMS_PREDICT_GOT_DATE = "predict_got_date";
    public static final String PARAMS_SENDER_USER_ID = "user_id";
    public static final String SOURCE_FROM_GRAB = "source_from_grab_order";

    //当用户为已支付状态时
    private static final long STEP_PAYED_ONLINE = 1;
    //当骑手选中某个订单,点击抢单,成功后的状态
    private static final long STEP_GET_ORDER_SUCCESS = 20;
    //骑手取件成功,现金或余额支付
    private static final long STEP_PICK_BAG_SUCCESS = 30;
    //骑手扫描运单号成功
    private static final long STEP_SUBMITE_MAILNO_SUCCESS = 40;

    /**
     * Current order. It can stay null until the remote detail arrives, and updateStepView replaces
     * it with every order it renders.
     */
    private Order mOrderData;

    /**
     * Stored here and written back onto each order the server returns before it is cached and
     * rendered, so later updates keep the value; it is also passed to the waybill screen.
     */
    private long mPredictGotDate;

    private CircleImageView mAvatar;
    private TextView mSenderName;
    private TextView mSenderAddress;
    private View mCallPhoneButton;
    private View mDropDownLayout;
    private ImageView mDropDownButton;
    private ImageView mStepLineOne;
    private ImageView mStepLineTwo;
    private View mDropMask;
    private OrderAddressItemView mDropDownAddressItemView;
    private TextView mStepOneIndicator;
    private TextView mStepTwoIndicator;
    private TextView mStepThreeIndicator;
    private TextView mPickBagTimeText;
    private TextView mPickBagTimeDesc;
    private TextView mSubmitMailTimeText;
    private TextView mSubmitMailPriceText;
    private TextView mSubmitMailPayStatus;
    private TextView mSubmitMailContentTitle;

    //当前状态
    private long mCurrentStep = STEP_GET_ORDER_SUCCESS;
    /**
     * Flipped by the dropdown button; it controls the mask, the address panel and the button icon
     * together.
     */
    private boolean mIsDropDown = false;
    /**
     * Once true, the ticker counts spendingSeconds up instead of down. updateStepView sets it when
     * the order is already late, and the ticker sets it when the countdown reaches zero; nothing
     * sets it back to false.
     */
    private boolean isOverTimeMode = false;

    private EditText mPickCodeInput;
    private Button mConfirmButton;
    /**
     * Created while the activity is constructed, so the ticker posted to it runs on the main
     * thread and may touch views.
     */
    private Handler mHandle = new Handler();
    /**
     * Both dialogs are built on first show, reused after that, and dismissed and cleared in
     * onDestroy.
     */
    private Dialog mSuccessInfoDialog;
    private Dialog mSuccessSubmitMailNoDialog;
    private String mOrderId;
    private TimeProgressView mTimeProgressView;

    /**
     * Seconds shown by the timer: time left before the deadline in normal mode, or time past the
     * deadline in overtime mode.
     */
    private long spendingSeconds = 0;

    @Override
    public void onCreate(Bundle savedinstanceState) {
        super.onCreate(savedinstanceState);
        findViews();
        setClickListener();
        // With a Parcelable order in the intent, no network request is made; otherwise the cached
        // order, which may be null, is shown at once and then refreshed from the server.
        if (getIntent().hasExtra("order") && getIntent().getParcelableExtra("order") instanceof Order) {
            mOrderData = getIntent().getParcelableExtra("order");
            mOrderId = mOrderData.getOrderId();
            mPredictGotDate = mOrderData.getPredictGotDate();
        } else {
            mOrderId = getIntentValueFromParam(getIntent(), PARAMS_ORDER_ID);
            mOrderData = OrderCacheHelper.instance().getOrder(mOrderId);
            if(mOrderData!=null) {
                mPredictGotDate = mOrderData.getPredictGotDate();
            }
            requestRemoteOrderData(mOrderId);
        }
        // Both update methods skip a null order, so the screen stays empty until
        // requestRemoteOrderData renders the loaded order.
        updateHeaderInfo(mOrderData);
        updateStepView(mOrderData);
        String sourceFrom = getIntent().getStringExtra(PARAMS_FROM);
        if (SOURCE_FROM_GRAB.equalsIgnoreCase(sourceFrom)) {
            showSuccessGrabOrderDialog();
        }

        // Paired with unregisterListener in onDestroy, so push messages are handled only while
        // this activity exists.
        WKManager.registerListener(mPayWKPushListener);
    }

    /**
     * Must run before setClickListener and the update methods, which use these fields without null
     * checks.
     */
    private void findViews() {
        mAvatar = (CircleImageView) findViewById(R.id.cn_wait_collect_activity_header_avatar);
        mSenderName = (TextView) findViewById(R.id.cn_wait_collect_activity_header_name);
        mSenderAddress = (TextView) findViewById(R.id.cn_wait_collect_activity_header_sender_address);
        mCallPhoneButton = findViewById(R.id.cn_wait_collect_activity_header_call_phone);
        mDropDownAddressItemView = (OrderAddressItemView) findViewById(R.id.cn_wait_collect_activity_dropdown_address_item_view);
        mTimeProgressView = (TimeProgressView) findViewById(R.id.time_progress_view);
        mDropDownButton = (ImageView) findViewById(R.id.cn_wait_collect_activity_dropdown_button);
        mDropDownLayout = findViewById(R.id.cn_wait_collect_activity_order_address_info_layout);
        mDropMask = findViewById(R.id.cn_wait_collect_activity_dropdown_mask);
        mStepOneIndicator = (TextView) findViewById(R.id.cn_wait_collect_activity_step_one);
        mStepTwoIndicator = (TextView) findViewById(R.id.cn_wait_collect_activity_step_two);
        mStepThreeIndicator = (TextView) findViewById(R.id.cn_wait_collect_activity_step_three);
        mStepLineOne = (ImageView) findViewById(R.id.cn_wait_collect_activity_step_line_one);
        mStepLineTwo = (ImageView) findViewById(R.id.cn_wait_collect_activity_step_line_two);
        mPickBagTimeText = (TextView) findViewById(R.id.cn_wait_collect_activity_content_info_pickbag_time);
        mPickBagTimeDesc = (TextView) findViewById(R.id.cn_wait_collect_activity_content_info_pickbag_time_desc);
        mSubmitMailContentTitle = (TextView) findViewById(R.id.cn_wait_collect_activity_content_info_submit_mail_title);
        mSubmitMailTimeText = (TextView) findViewById(R.id.cn_wait_collect_activity_content_info_submit_mail_time);
        mSubmitMailPayStatus = (TextView) findViewById(R.id.cn_wait_collect_activity_content_info_submit_mail_pay_status);
        mSubmitMailPriceText = (TextView) findViewById(R.id.cn_wait_collect_activity_content_info_submit_mail_price);
        mPickCodeInput = (EditText) findViewById(R.id.cn_wait_collect_activity_pickcode_input);
        mConfirmButton = (Button) findViewById(R.id.cn_wait_collect_activity_confirm_button);
    }

    private void setClickListener() {
        mDropDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mask and the address layout are shown and hidden together, and the arrow
                // icon swaps between close-up and drop-down.
                mIsDropDown = !mIsDropDown;
                mDropMask.setVisibility(mIsDropDown ? View.VISIBLE : View.GONE);
                mDropDownLayout.setVisibility(mIsDropDown ? View.VISIBLE : View.GONE);
                mDropDownButton.setImageResource(mIsDropDown ? R.drawable.cn_close_up_selector : R.drawable.cn_drop_down_selector);
            }
        });
        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the waiting-for-pickup step, a tap sends the take-package request only if a
                // pickup code was typed; with an empty code the tap does nothing.
                if (mCurrentStep == STEP_GET_ORDER_SUCCESS && !TextUtils.isEmpty(mPickCodeInput.getText().toString())) {
                    doTakePackage();
                } else if (mCurrentStep == STEP_PICK_BAG_SUCCESS) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("cp://submitmailno"));
                    intent.putExtra(PARAMS_ORDER_ID, mOrderId);
                    intent.putExtra(PARAMS_SENDER_USER_ID, mOrderData.getUserId());
                    intent.putExtra(PARAMS_PREDICT_GOT_DATE, mPredictGotDate);
                    startActivityForResult(intent, 1);
                }
            }
        });
    }

    private void updateHeaderInfo(Order orderData) {
        if (orderData != null) {
            final Custom sender = orderData.getSender();
            if (sender != null) {
                mAvatar.setImageUrl(sender.getAvatarUrl(), ImageCacheManager.getInstance().getImageLoader());
                mSenderName.setText(sender.getName());
                mSenderAddress.setText(sender.getAddress());
                // The phone number is captured when the header is rendered, so the call button
                // keeps dialing that number until the header is rendered again; an empty number
                // makes the tap do nothing.
                final String phone = sender.getPhone();
                mCallPhoneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(phone)) {
                            // ACTION_VIEW with a tel: URI opens the dialer with the number filled
                            // in rather than placing the call directly.
                            Intent phoneIntent = new Intent("android.intent.action.VIEW",
                                    Uri.parse("tel:" + phone));
                            startActivity(phoneIntent);
                        }
                    }
                });
            }
            // The dropdown address view is filled even when the order has no sender.
            mDropDownAddressItemView.setValue(orderData, true, true);
        }
    }

    private void updateStepView(Order orderInfo) {
        if (orderInfo != null) {
            long step = orderInfo.getOrderStatus();
            mOrderData = orderInfo;

            // The raw server status becomes the current step. Values other than 20, 30 and 40
            // update only the indicators and change no content section.
            mCurrentStep = step;
            updateStepIndicator(step);
            if (step == STEP_GET_ORDER_SUCCESS) {
                findViewById(R.id.cn_wait_collect_activity_content_info_pickbag).setVisibility(View.VISIBLE);
                findViewById(R.id.cn_wait_collect_activity_pickcode_layout).setVisibility(View.VISIBLE);
                // The order's predict-got value is used as a duration in milliseconds; the
                // resulting seconds are one full turn of the progress ring.
                int max = (int) orderInfo.getPredictGotDate() / 1000;
                if (max > 0) {
                    mTimeProgressView.setMax(max);
                    //时间校验
                    Date nowTime = new Date();
                    // Seconds since the order was applied for. The on-time branch below is chosen
                    // by the order's own isTakePackageOnTime flag, not by comparing this value
                    // with max.
                    long hasPastSeconds = (nowTime.getTime() - orderInfo.getApplyOrderTime().getTime()) / 1000;
                    if (orderInfo.isTakePackageOnTime()) {//如果是未超时
                        // Negative elapsed time, which happens when the device clock is behind the
                        // apply time, is clamped to zero as the ring's starting point. Example:
                        // max 1800 and 600 seconds elapsed give spendingSeconds 1200 and a ring
                        // animating from 600 to 1800 over 1,200,000 ms.
                        long l = hasPastSeconds < 0 ? 0 : hasPastSeconds;
                        spendingSeconds = max - hasPastSeconds;
                        mTimeProgressView.setReverseMode(true);
                        mTimeProgressView.animateProgress(l, max, (int) ((max - hasPastSeconds) * 1000));
                    } else {
                        isOverTimeMode = true;
                        // Overtime example: max 1800 and 2400 seconds elapsed give spendingSeconds
                        // 600. Since 2400 is less than 3600, the ring draws the shade effect
                        // instead of staying full, and it animates from 2400 % 1800 = 600 over
                        // (1800 - 600) * 1000 ms.
                        spendingSeconds = hasPastSeconds - max;
                        mPickBagTimeDesc.setText("您已经超时");
                        mTimeProgressView.setReverseMode(false);
                        // Once the order is overdue by a second whole window, the ring stays drawn
                        // at full; before that, the modulo below makes it wrap once per window.
                        mTimeProgressView.setIsDrawProgressKeepMax(hasPastSeconds >= max * 2);
                        mTimeProgressView.setIsDrawProgressShadeEffect(hasPastSeconds<max*2);
                        mTimeProgressView.animateProgress(hasPastSeconds % max, max, (int) ((max - (hasPastSeconds % max)) * 1000));
                        mTimeProgressView.openOverTimeMode();
                    }
                    // post rather than postDelayed, so the timer text appears at once. If this
                    // runs twice, the runnable's own removeCallbacks merges the pending posts into
                    // one tick chain.
                    mHandle.post(mCaculateTimeRunnable);
                }
            } else if (step == STEP_PICK_BAG_SUCCESS) {
                // Package taken: the pickup-code, waybill and countdown sections are hidden and
                // the summary section is shown, with the on-time or overtime label and the
                // duration text from the server.
                findViewById(R.id.cn_wait_collect_activity_pickcode_layout).setVisibility(View.GONE);
                findViewById(R.id.cn_wait_collect_activity_mailno_layout).setVisibility(View.GONE);
                findViewById(R.id.cn_wait_collect_activity_content_info_pickbag).setVisibility(View.GONE);
                findViewById(R.id.cn_wait_collect_activity_content_info_submit_mail).setVisibility(View.VISIBLE);
                String ontime="超时";
                if(orderInfo.isTakePackageOnTime()){
                    ontime="按时";
                }
                mSubmitMailContentTitle.setText(String.format("取件耗时 [%s]",ontime));
                mSubmitMailTimeText.setText(orderInfo.getTakePackageDurationDesc());
                updatePayStatusText(orderInfo);
                TextView helpTextView=((TextView) findViewById(R.id.cn_wait_collect_activity_help_info));
                helpTextView.setText("• 回传运单号以获得时效奖励资格\n• 虚假回传我们将予以处罚");

                // The ticker stops here, so the timer text freezes at its last value.
                mHandle.removeCallbacks(mCaculateTimeRunnable);

                mConfirmButton.setText("回传运单号");

                // The ring is frozen at full with no indicator or shading. Its direction follows
                // the on-time flag, so an order picked up late keeps the overtime direction.
                mTimeProgressView.setReverseMode(orderInfo.isTakePackageOnTime());
                mTimeProgressView.setIsDrawProgressShadeEffect(false);
                mTimeProgressView.setIsDrawIndicator(false);
                mTimeProgressView.animateCancel();
                mTimeProgressView.setIsDrawProgressKeepMax(true);
                mTimeProgressView.invalidate();
            } else if (step == STEP_SUBMITE_MAILNO_SUCCESS) {
                // Waybill submitted: the completion dialog appears, and both of its buttons close
                // this screen.
                showSuccesSubmitMailNoDialog();
            }
        }
    }

    /**
     * Pay state 0, 1 and 2 each set a status text; any other value leaves the views unchanged. The
     * push handler also calls this, so it can change text in the summary section even while that
     * section is hidden.
     */
    private void updatePayStatusText(Order orderInfo) {
        if (orderInfo != null) {
            switch (orderInfo.getPayState()) {
                case 0:
                    mSubmitMailPayStatus.setText("用户未支付");
                    break;

                case 1:
                    mSubmitMailPayStatus.setText("用户已支付");
                    // The price appears only for online payment, as real plus added price to two
                    // decimals; for example 12.5 + 3 shows "￥15.50".
                    mSubmitMailPriceText.setText(String.format("￥%.2f", (orderInfo.getRealPrice() + orderInfo.getAddedPrice())));
                    break;

                case 2:
                    mSubmitMailPayStatus.setText("用户已现金支付");
                    break;
            }
        }
    }

    /**
     * Step one is always shown finished and step two enabled. For step 30, which is above 20, step
     * two is marked finished, line one is done, line two is in progress and step three is enabled
     * but unfinished; above 30, every indicator and line is finished.
     */
    private void updateStepIndicator(long step) {
        Drawable stepFinishDrawble = getResources().getDrawable(R.drawable.cn_sequence_flow_step_finish);
        // setCompoundDrawables uses the bounds as given, so they are set once here; the same
        // Drawable instance is then shared by all three indicators.
        stepFinishDrawble.setBounds(0, 0, stepFinishDrawble.getMinimumWidth(), stepFinishDrawble.getMinimumHeight());
        mStepOneIndicator.setEnabled(true);
        mStepTwoIndicator.setEnabled(true);
        mStepOneIndicator.setCompoundDrawables(stepFinishDrawble, null, null, null);
        mStepLineOne.setImageResource(R.drawable.cn_sequence_flow_line_doing);
        if (step > STEP_GET_ORDER_SUCCESS) {
            mStepThreeIndicator.setEnabled(true);
            mStepTwoIndicator.setCompoundDrawables(stepFinishDrawble, null, null, null);
            mStepLineOne.setImageResource(R.drawable.cn_sequence_flow_line_done);
            mStepLineTwo.setImageResource(R.drawable.cn_sequence_flow_line_doing);
            if (step > STEP_PICK_BAG_SUCCESS) {
                mStepThreeIndicator.setCompoundDrawables(stepFinishDrawble, null, null, null);
                mStepLineTwo.setImageResource(R.drawable.cn_sequence_flow_line_done);
            }
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.cn_wait_collect_activity_layout;
    }

    /**
     * Example: 3725 seconds gives 62 minutes, 1 hour and 5 seconds left over; minutes become 2, so
     * the text is "01:02:05". Any value above 99 hours is shown as "99:59:59".
     */
    private SpannableString renderTimeText(long seconds) {
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long left_seconds = seconds % 60;
        minutes = minutes % 60;
        String timeStr = String.format("%02d:%02d:%02d", hours, minutes, left_seconds);
        if(hours>99){
            timeStr="99:59:59";
        }
        // The digits before the first non-zero digit are greyed, so "01:02:05" greys only the
        // first "0". For "00:00:00" nothing matches, endIndex stays 0 and nothing is greyed.
        Pattern p = Pattern.compile("[1-9]");
        Matcher m = p.matcher(timeStr);
        int endIndex=0;
        if(m.find())
        {
            endIndex=m.start();
        }

        SpannableString sp = new SpannableString(timeStr);
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#e7e7e7")), 0, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }

    private Runnable mCaculateTimeRunnable=new Runnable() {
        @Override
        public void run() {

            // When the countdown is at zero or below, the screen switches to overtime: the
            // description changes and the ring animates over one full window before the display
            // shows zero and starts counting up.
            if (spendingSeconds <= 0) {
                isOverTimeMode=true;
                mPickBagTimeDesc.setText("您已经超时");
                mTimeProgressView.setReverseMode(false);
                mTimeProgressView.animateFromStartToEnd((int) (mTimeProgressView.getMax() * 1000.0F));
                mTimeProgressView.openOverTimeMode();
            }
            mPickBagTimeText.setText(renderTimeText(spendingSeconds));
            // Removing pending copies of this runnable before posting again keeps a single tick
            // chain. Example: from 2 the timer shows 2, 1, 0 (switching to overtime), then 1, 2
            // and so on, until updateStepView's package-taken branch or onDestroy removes it.
            mHandle.removeCallbacks(this);
            if(isOverTimeMode){
                spendingSeconds++;
            }else{
                spendingSeconds--;
            }
            mHandle.postDelayed(this, 1000);
        }
    };

    private WKPushListener mPayWKPushListener=new WKPushListener(){

        @Override
        public void onReceived(List<CustomData> customData) {
            // Only the first CustomData entry is read, decoded as UTF-8 JSON. Messages without
            // messageType, and types other than 2 and 3, are ignored.
            String value = null;
            try {
                value = new String(customData.get(0).getContent(),"UTF-8");
                JSONObject jsonObject=new JSONObject(value);
                if(jsonObject.has("messageType")) {
                    switch (jsonObject.getInt("messageType")) {
                        // Type 2: if the order id matches this screen's order (ignoring case), the
                        // order is treated as cancelled; the screen opens the order detail page
                        // and finishes itself.
                        case 2:
                        if(jsonObject.has("order")){
                            Order order = JSON.parseObject(jsonObject.getString("order"), Order.class);
                            if(mOrderId.equalsIgnoreCase(order.getOrderId())) {
                                Toast.makeText(getApplicationContext(),"订单已取消",Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("cp://orderdetail"));
                                intent.putExtra(PARAMS_ORDER_ID, mOrderId);
                                startActivity(intent);
                                finish();
                            }
                        }
                        break;

                        // Type 3: a payment for this order only refreshes the pay status text; the
                        // step and the rest of the screen stay as they are.
                        case 3:
                            Log.v("message","payed"+jsonObject.toString());
                        if(jsonObject.has("order")){
                            Order order = JSON.parseObject(jsonObject.getString("order"), Order.class);
                            if(mOrderId.equalsIgnoreCase(order.getOrderId())) {
                                Toast.makeText(getApplicationContext(),"用户已支付",Toast.LENGTH_SHORT).show();
                                updatePayStatusText(order);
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
            Log.v("message",value);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticker and the ring animation so neither keeps calling into this destroyed
        // activity's views.
        mHandle.removeCallbacks(mCaculateTimeRunnable);

        if(mTimeProgressView!=null) {
            mTimeProgressView.animateCancel();
        }
        // A dialog still showing when its activity is destroyed leaks its window, so both dialogs
        // are dismissed and cleared here.
        if (mSuccessInfoDialog != null) {
            mSuccessInfoDialog.dismiss();
            mSuccessInfoDialog = null;
        }

        if(mSuccessSubmitMailNoDialog!=null){
            mSuccessSubmitMailNoDialog.dismiss();
            mSuccessSubmitMailNoDialog=null;
        }

        WKManager.unregisterListener(mPayWKPushListener);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Hides the keyboard that the pickup-code field may have opened, after the normal back
        // handling.
        InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mPickCodeInput.getWindowToken(), 0);
    }

    private void showSuccessGrabOrderDialog() {
        // The dialog is built only once, on the first call; later calls show the same instance
        // again.
        if (mSuccessInfoDialog == null) {
            View dialogView = getLayoutInflater().inflate(R.layout.cn_dialog_take_order_success, null);
            dialogView.findViewById(R.id.dialog_take_order_success_positiveButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //call phone
                    if (mOrderData != null && mOrderData.getSender() != null && !TextUtils.isEmpty(mOrderData.getSender().getPhone())) {
                        Intent phoneIntent = new Intent("android.intent.action.VIEW",
                                Uri.parse("tel:" + mOrderData.getSender().getPhone()));
                        startActivity(phoneIntent);
                    }
                    if (mSuccessInfoDialog != null) {
                        mSuccessInfoDialog.dismiss();
                    }
                }
            });
            dialogView.findViewById(R.id.dialog_take_order_success_negativeButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSuccessInfoDialog != null) {
                        mSuccessInfoDialog.dismiss();
                    }
                }
            });
            // Touching outside does not close this dialog, so one of its two buttons has to be
            // used.
            mSuccessInfoDialog = new CustomDialog.Builder(this)
                    .setNoTitlebar(true)
                    .setCanceledOnTouchOutside(false)
                    .setContentView(dialogView)
                    .create();
        }
        mSuccessInfoDialog.show();
    }

    private void showSuccesSubmitMailNoDialog(){
        if(mSuccessSubmitMailNoDialog==null){
            // This dialog cannot be dismissed with back or an outside touch, so the courier must
            // choose between the order detail page and leaving; both choices finish this activity.
            mSuccessSubmitMailNoDialog=new CustomDialog.Builder(this)
                    .setNoTitlebar(true)
                    .setCanceledOnTouchOutside(false)
                    .setCancelable(false)
                    .setMessage("订单已完成")
                    .setPositiveButton("查看订单", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("cp://orderdetail"));
                            intent.putExtra(PARAMS_ORDER_ID, mOrderId);
                            startActivity(intent);
                            finish();
                        }
                    })
                    .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .create();
        }
        mSuccessSubmitMailNoDialog.show();
    }

    /**
     * Shared by the detail and take-package requests. Non-null means a request is in flight and
     * any new call is ignored, so tapping confirm during the initial load does nothing. Both
     * response callbacks clear it.
     */
    private JsonObjectRequest mRequest;
    /**
     * Tags that let the request queue identify which of the two requests an entry is.
     */
    private static final String REQUEST_TAG_ORDER="order_detail_request";
    private static final String REQUEST_TAG_TAKE_PACKAGE="take_package_request";

    private  void requestRemoteOrderData(String orderId){
        if (mRequest == null) {
            showProgressDialog("加载中...");
            // The detail's predict-got value is copied onto its order info before the order is
            // cached and rendered, so both the cache and the timer see it.
            mRequest = CPJsonObjectRequest.generatorLKJsonObjectRequest("milavan_guoguo_graborder_queryorderdetailinfo_response", getOrderRequestParams(orderId), new CPJsonObjectRequest.RequestHandler() {
                @Override
                public void onResponseSuccess(JSONObject response) {
                    mRequest = null;
                    dismissProgressDialog();
                    try {
                        OrderDetail orderDetail = JSON.parseObject(response.toString(), OrderDetail.class);
                        if (orderDetail != null) {
                            mPredictGotDate = orderDetail.getPredictGotDate();
                            orderDetail.getOrderInfo().setPredictGotDate(mPredictGotDate);
                            OrderCacheHelper.instance().updateOrderStatus(orderDetail.getOrderInfo());

                            updateHeaderInfo(orderDetail.getOrderInfo());
                            updateStepView(orderDetail.getOrderInfo());
                        }
                    } catch (Exception ex) {

                    }
                }

                @Override
                public void onResponseFailed(SimpleMsg errorMsg) {
                    mRequest = null;
                    dismissProgressDialog();
                    Toast.makeText(getApplicationContext(),errorMsg.getMsg(),Toast.LENGTH_SHORT).show();
                }
            });
            mRequest.setTag(REQUEST_TAG_ORDER);
            mRequest.setShouldCache(false);
            CNSDK.instance().requestQueue().add(mRequest);
            // A location update is triggered along with each request sent from this screen.
            CNSDK.instance().locationService().updateLocation();
        }
    }


    private  void doTakePackage(){
        if(mRequest==null){
            showProgressDialog("提交中...");
            // Requires mOrderData to be non-null, which the confirm handler's step check ensures.
            // The typed pickup code is sent as the package code.
            mRequest = CPJsonObjectRequest.generatorLKJsonObjectRequest("milavan_guoguo_graborder_takepackage_response", getTakePackageRequestParams(mOrderId,mOrderData.getUserId(),mPickCodeInput.getText().toString()), new CPJsonObjectRequest.RequestHandler() {
                @Override
                public void onResponseSuccess(JSONObject response) {
                    mRequest = null;
                    dismissProgressDialog();
                    // The keyboard is hidden once the server answers, whether the take-package
                    // operation succeeded or not.
                    InputMethodManager imm = (InputMethodManager)getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mPickCodeInput.getWindowToken(), 0);
                    try {
                        OperateOrderRspDTO responseDTO = JSON.parseObject(response.toString(), OperateOrderRspDTO.class);
                        if(responseDTO!=null) {
                            // On success, the server's order is cached and rendered, which
                            // normally moves the screen to the package-taken step; otherwise the
                            // server's error message is shown and the step stays the same.
                            if(responseDTO.isSuccess()){
                                Toast.makeText(getApplicationContext(),"取件成功",Toast.LENGTH_SHORT).show();

                                Order responseOrderInfo=responseDTO.getOrderInfo();
                                responseOrderInfo.setPredictGotDate(mPredictGotDate);
                                OrderCacheHelper.instance().updateOrderStatus(responseOrderInfo);

                                updateStepView(responseOrderInfo);
                            }else{
                                Toast.makeText(getApplicationContext(),responseDTO.getErrorMsg(),Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception ex) {

                    }
                }

                @Override
                public void onResponseFailed(SimpleMsg errorMsg) {
                    mRequest = null;
                    dismissProgressDialog();
                    Toast.makeText(getApplicationContext(),errorMsg.getMsg(),Toast.LENGTH_SHORT).show();
                }
            });
            mRequest.setTag(REQUEST_TAG_TAKE_PACKAGE);
            mRequest.setShouldCache(false);
            CNSDK.instance().requestQueue().add(mRequest);
            CNSDK.instance().locationService().updateLocation();
        }
    }

    protected TreeMap<String, String> getOrderRequestParams(String orderId) {
        // Only the API method name and the order id are sent; the TreeMap keeps the keys in sorted
        // order.
        TreeMap<String, String> params=new TreeMap<>();
        params.put("method","milavan.guoguo.graborder.queryorderdetailinfo");
        params.put("order_id", orderId);
        return params;
    }

    protected TreeMap<String, String> getTakePackageRequestParams(String orderId,String senderUserId,String packageCode) {
        TreeMap<String, String> params=new TreeMap<>();
        params.put("method","milavan.guoguo.graborder.takepackage");
        params.put("order_id",orderId);
        params.put("user_id",senderUserId);
        // The courier's user id from the current account session is sent together with the
        // sender's user id and the typed pickup code.
        params.put("courier_session",CNSDK.instance().accountService().session().getCnUserID());
        params.put("package_code",packageCode);
        return params;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the waybill screen. A returned "mailno_result" order goes through
        // updateStepView, so a submitted status shows the completion dialog; a missing order
        // changes nothing.
        if (data != null) {
            switch (requestCode) {
                case 1:
                    Order responseOrderInfo = data.getParcelableExtra("mailno_result");
                    if(responseOrderInfo!= null) {
                        updateStepView(responseOrderInfo);
                    }
                    break;

            }
        }
    }
}
