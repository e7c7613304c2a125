/*
 * Fills an order summary view with the sender and receiver addresses, a package-type tag, a
 * service-time tag, an added-price tag and, optionally, contact names and phones. Child views are
 * looked up in onFinishInflate, so the view must be inflated from a layout with those ids before
 * setValue is called. The showUserInfo flag is read only inside setValue, so it has to be set
 * before that call to take effect.
 */
package milavan.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import milavan.cpsdk.R;
import milavan.module.Custom;
import milavan.module.Order;

/**
 * 填写订单信息发货地址和收货地址
 */
public class OrderAddressItemView extends LinearLayout {
    private TextView mSenderAddress;
    private TextView mReceiverAddress;
    private TextView mAddPrice;
    private TextView mPackageType;
    private TextView mTimeType;
    private View mSenderInfoLayout, mReceiverInfoLayout;
    private TextView mSenderName, mSenderPhone, mReceiverName, mReceiverPhone;
    private Context mContext;
    /**
     * Changing this does not redraw anything; the next setValue applies it.
     */
    private boolean showUserInfo = false;

    public OrderAddressItemView(Context context) {
        super(context);
        mContext = context;
    }

    public OrderAddressItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public OrderAddressItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSenderAddress = (TextView) findViewById(R.id.cn_order_info_sender_address_textview);
        mReceiverAddress = (TextView) findViewById(R.id.cn_order_info_receiver_address_textview);
        mPackageType = (TextView) findViewById(R.id.cn_order_info_tag_package_type);
        mTimeType = (TextView) findViewById(R.id.cn_order_info_tag_time_type);
        mAddPrice = (TextView) findViewById(R.id.cn_order_info_tag_add_price);
        mSenderInfoLayout = findViewById(R.id.cn_order_info_sender_info_layout);
        mReceiverInfoLayout = findViewById(R.id.cn_order_info_receiver_info_layout);
        mSenderName = (TextView) findViewById(R.id.cn_order_info_sender_name_textview);
        mSenderPhone = (TextView) findViewById(R.id.cn_order_info_sender_phone_textview);
        mReceiverName = (TextView) findViewById(R.id.cn_order_info_receiver_name_textview);
        mReceiverPhone = (TextView) findViewById(R.id.cn_order_info_receiver_phone_textview);
    }

    public void showUserInfo(boolean show) {
        this.showUserInfo = show;
    }

    /**
     * 设置订单项的值
     */
    public void setValue(Order orderInfo, boolean showDetailSenderAddress, boolean showDetailReceiverAddress) {
        // A null order leaves every child view as it was.
        if (orderInfo != null) {
            Custom sender = orderInfo.getSender();
            String senderAddress;
            if (sender != null) {
                if (showDetailSenderAddress) {
                    // The four parts are joined with no separator, for example province, city,
                    // area and street run together into one line.
                    senderAddress = sender.getProvName() + sender.getCityName() + sender.getAreaName() + sender.getAddress();
                }
                else {
                    senderAddress = sender.getAddress();
                }
            }
            else {
                // With no sender object, the order's own source address is shown instead.
                senderAddress = orderInfo.getSourceAddress();
            }
            mSenderAddress.setText(senderAddress);
            Custom receiver = orderInfo.getReceiver();
            String receiverAddress;
            if (receiver != null) {
                if (showDetailReceiverAddress) {
                    receiverAddress = receiver.getProvName() + receiver.getCityName() + receiver.getAreaName() + receiver.getAddress();
                }
                else {
                    // Unlike the sender branch, the short form shows the order's receiver address,
                    // not receiver.getAddress().
                    receiverAddress = orderInfo.getReceiverAddress();
                }
            }
            else {
                receiverAddress = orderInfo.getReceiverAddress();
            }
            mReceiverAddress.setText(receiverAddress);
            if (TextUtils.isEmpty(orderInfo.getPackageType())) {
                mPackageType.setVisibility(View.GONE);
            }
            else {
                mPackageType.setVisibility(View.VISIBLE);
                mPackageType.setText(orderInfo.getPackageType());
            }
            // Service type 0 shows the 30-minute pickup label and 1 shows the 2-hour label; any
            // other value hides the tag.
            if (orderInfo.getServiceType() == 0) {
                mTimeType.setVisibility(View.VISIBLE);
                mTimeType.setText("30分钟内极速上门");
            } else if(orderInfo.getServiceType() == 1){
                mTimeType.setVisibility(View.VISIBLE);
                mTimeType.setText("2小时内快速上门");
            }else{
                mTimeType.setVisibility(View.GONE);
            }
            double addPrice = orderInfo.getAddedPrice();
            String addPriceStr = "";
            // Zero or a negative price hides the tag; NaN also fails this test.
            if (addPrice > 0) {
                try {
                    // Whole amounts drop the decimals: 5.0 shows as "加5元" and 5.5 as "加5.50元".
                    if (addPrice == Math.floor(addPrice) && !Double.isInfinite(addPrice)) {
                        addPriceStr = String.valueOf((int) (addPrice));
                    }
                    else {
                        addPriceStr = String.format("%.2f", addPrice);
                    }
                } catch (NumberFormatException e) {
                }
                mAddPrice.setVisibility(View.VISIBLE);
                mAddPrice.setText(String.format("加%s元", addPriceStr));
            }
            else {
                mAddPrice.setVisibility(View.GONE);
            }
            // With user info on, the name and phone rows are shown and the addresses turn grey
            // (#999999); with it off, the rows are hidden and the addresses use #333333.
            if(showUserInfo){
                mSenderInfoLayout.setVisibility(VISIBLE);
                mReceiverInfoLayout.setVisibility(VISIBLE);
                mSenderAddress.setTextColor(Color.parseColor("#999999"));
                mReceiverAddress.setTextColor(Color.parseColor("#999999"));
                // A missing sender or receiver leaves its name and phone fields empty.
                if(sender != null && !TextUtils.isEmpty(sender.getName())){
                    mSenderName.setText(sender.getName());
                }else{
                    mSenderName.setText("");
                }
                if(sender != null && !TextUtils.isEmpty(sender.getPhone())){
                    mSenderPhone.setText(sender.getPhone());
                }else{
                    mSenderPhone.setText("");
                }
                if(receiver != null && !TextUtils.isEmpty(receiver.getName())){
                    mReceiverName.setText(receiver.getName());
                }else{
                    mReceiverName.setText("");
                }
                if(receiver != null && !TextUtils.isEmpty(receiver.getPhone())){
                    mReceiverPhone.setText(receiver.getPhone());
                }else{
                    mReceiverPhone.setText("");
                }


            }else{
                // In this branch the name and phone texts are left unchanged, only hidden.
                mSenderInfoLayout.setVisibility(GONE);
                mReceiverInfoLayout.setVisibility(GONE);
                mSenderAddress.setTextColor(Color.parseColor("#333333"));
                mReceiverAddress.setTextColor(Color.parseColor("#333333"));
            }
        }
    }
}
