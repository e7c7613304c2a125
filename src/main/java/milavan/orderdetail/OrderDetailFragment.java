/*
 * Fills the detail view of an order: payment and income figures, the take-package and apply-order
 * times with the time between them, the carrier and tracking number, and the address block.
 * onActivityCreated binds every view through getView, then reads the Order from the fragment
 * arguments and hands it to initData. Any exception on that path finishes the host activity.
 * initData reads the fields set in initView, so initView must run first.
 */
package milavan.orderdetail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import milavan.base.BaseFragment;
import milavan.cpsdk.R;
import milavan.module.Order;
import milavan.widget.OrderAddressItemView;

import java.text.SimpleDateFormat;

public class OrderDetailFragment extends BaseFragment {

    private Order mOrderInfo;
    private TextView mRealIncome;
    private TextView mCpAndMailNo;
    private TextView mSendPrice;
    private TextView mReward;
    private TextView mRewardDesc;
    private TextView mAddedPrice;
    private TextView mTakePackageTime;
    private TextView mApplyOrderTime;
    private TextView mTotalCostTimeHour;
    private TextView mTotalCostTimeMinute;
    private OrderAddressItemView mOrderAddressItemView;
    private TextView mPayStatusTitle;
    private View mUnpayHint;
    private View mPayedInfoView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cn_order_detail_fragment_layout, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedinstanceState) {
        super.onActivityCreated(savedinstanceState);

        // getView is non-null here because onCreateView has already returned the layout.
        initView();


        Bundle bundle = getArguments();
        if (bundle != null) {
            try {
                if (bundle.containsKey(OrderDetailActivity.PARAMS_ORDER)) {
                    mOrderInfo = (Order) bundle.getParcelable(OrderDetailActivity.PARAMS_ORDER);

                    initData(mOrderInfo);
                }
            } catch (Exception e) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }

    }

    private void initView() {
        mRealIncome = (TextView) getView().findViewById(R.id.cn_order_detail_fragment_income_price);
        mSendPrice = (TextView) getView().findViewById(R.id.cn_order_detail_fragment_send_price);
        mReward = (TextView) getView().findViewById(R.id.cn_order_detail_fragment_reward);
        mRewardDesc = (TextView) getView().findViewById(R.id.cn_order_detail_fragment_reward_desc);
        mAddedPrice = (TextView) getView().findViewById(R.id.cn_order_detail_fragment_added_price);
        mTakePackageTime = (TextView) getView().findViewById(R.id.cn_order_detail_fragment_take_package_time);
        mApplyOrderTime = (TextView) getView().findViewById(R.id.cn_order_detail_fragment_apply_order_time);
        mTotalCostTimeHour = (TextView) getView().findViewById(R.id.cn_order_detail_fragment_cost_time_hour);
        mTotalCostTimeMinute = (TextView) getView().findViewById(R.id.cn_order_detail_fragment_cost_time_minute);
        mCpAndMailNo = (TextView) getView().findViewById(R.id.cn_order_detail_fragment_cp_and_mailno);
        mOrderAddressItemView = (OrderAddressItemView) getView().findViewById(R.id.cn_order_detail_fragment_address_info_view);
        mPayStatusTitle = (TextView) getView().findViewById(R.id.cn_order_detail_fragment_unpayed_title);
        mUnpayHint = getView().findViewById(R.id.cn_order_detail_fragment_unpayed_hint);
        mPayedInfoView = getView().findViewById(R.id.cn_order_detail_fragment_payed_info);
    }

    private void initData(Order orderInfo) {
        if (orderInfo == null) {
            return;
        }

        // pay state: 0 unpaid, 1 paid online, 2 paid in cash
        final boolean unPayed = orderInfo.getPayState() == 0;
        mUnpayHint.setVisibility(unPayed ? View.VISIBLE : View.GONE);
        mPayedInfoView.setVisibility(unPayed ? View.GONE : View.VISIBLE);
        // Cleared up front because only state 1 puts a figure here.
        mRealIncome.setText("");

        if (unPayed) {
            mPayStatusTitle.setText("用户尚未支付");
        } else {
            // Each price row appears only for a positive amount, formatted to two places; for
            // example, 12.5 becomes "12.50元". Zero or a negative amount hides the row's whole
            // layout.
            if (orderInfo.getRealPrice() > 0.0) {
                mSendPrice.setText(String.format("%.2f元", orderInfo.getRealPrice()));
            } else {
                getView().findViewById(R.id.cn_order_detail_fragment_send_price_layout).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(orderInfo.getRewardDesc())) {
                mRewardDesc.setText(String.valueOf(orderInfo.getRewardDesc()));
            }

            if (orderInfo.getReward() > 0.0) {
                mReward.setText(String.format("%.2f元", orderInfo.getReward()));
            } else {
                getView().findViewById(R.id.cn_order_detail_fragment_reward_price_layout).setVisibility(View.GONE);
            }

            if (orderInfo.getAddedPrice() > 0.0) {
                mAddedPrice.setText(String.format("%.2f元", orderInfo.getAddedPrice()));
            } else {
                getView().findViewById(R.id.cn_order_detail_fragment_added_price_layout).setVisibility(View.GONE);
            }

            // For online payment the title shows only the currency unit, next to the income
            // figure.
            if (orderInfo.getPayState() == 1) {
                mRealIncome.setText(String.format("%.2f", orderInfo.getRealIncome()));
                mPayStatusTitle.setText("元");
            } else if (orderInfo.getPayState() == 2) {
                mPayStatusTitle.setText("用户已现金支付");
            }
        }



        // Created on each call and formats in the device's default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        // 取件时间
        if (orderInfo.getTakePackageTime() != null) {
            mTakePackageTime.setText(simpleDateFormat.format(orderInfo.getTakePackageTime()));
        }

        // 抢单时间
        if (orderInfo.getApplyOrderTime() != null) {
            mApplyOrderTime.setText(simpleDateFormat.format(orderInfo.getApplyOrderTime()));
        }

        if (orderInfo.getApplyOrderTime() != null && orderInfo.getTakePackageTime() != null) {
            // 耗时
            long totalMinute = orderInfo.getTakePackageTime().getTime() - orderInfo.getApplyOrderTime().getTime();
            totalMinute = totalMinute / 1000 / 60;
            long totalHour = totalMinute / 60;
            // Integer division truncates toward zero, so a take time earlier than the apply time
            // gives values of zero or below. For example, -30 minutes gives 0 hours and -30
            // minutes, and neither is shown.
            totalMinute %= 60;

            // 最小显示为一分钟
            if (totalMinute == 0) {
                totalMinute = 1;
            }

            if (totalHour > 0) {
                mTotalCostTimeHour.setText(String.valueOf(totalHour));
                // The hour label is made visible only here, when there is at least one whole hour.
                getView().findViewById(R.id.cn_order_detail_fragment_cost_time_hour_desc).setVisibility(View.VISIBLE);
            }

            if (totalMinute > 0) {
                mTotalCostTimeMinute.setText(String.valueOf(totalMinute));
            }
        }

        // Joins the carrier name and tracking number; for example, name "X" and number "123" give
        // "X:123". An empty number leaves the name alone, without a colon.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(orderInfo.getPackageCpName());
        if (TextUtils.isEmpty(orderInfo.getPackageMailNo()) == false) {
            stringBuilder.append(":");
            stringBuilder.append(orderInfo.getPackageMailNo());
        }
        mCpAndMailNo.setText(stringBuilder.toString());

        mOrderAddressItemView.showUserInfo(true);
        mOrderAddressItemView.setValue(orderInfo, true, true);
    }


}
