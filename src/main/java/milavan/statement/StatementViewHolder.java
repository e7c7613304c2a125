/*
 * Renders one statement row by its type string. The row layout holds three view groups: send money
 * (with the user name), reward, and take money. setStatement shows the groups a type uses and
 * hides the others, because a recycled holder may still show another type's groups. CASH shows
 * take money with a minus sign; ORDER and FACE_PAY show send money, plus the reward group when an
 * order reward exists; OTHER_REWARD shows the reward group alone. The time line is set last for
 * every row.
 */
package milavan.statement;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import milavan.base.BaseViewHolder;
import milavan.cpsdk.R;
import milavan.module.AccountStatement;
import milavan.module.OrderReward;

import java.text.SimpleDateFormat;

public class StatementViewHolder extends BaseViewHolder {

    /**
     * Part of the send-money group, so it is shown and hidden together with it.
     */
    private TextView mUserNameTV;
    private TextView mSendMoneyTv;
    private TextView mSendMoneyNumTv;
    private TextView mRewardMoneyTV;
    private TextView mRewardMoneyNumTV;
    private TextView mTakeMoneyTV;
    private TextView mTakeMoneyNumTV;
    private TextView mTimeTV;
    private View mSendMoneyImg;
    private View mRewardMoneyImg;
    private View mTakeMoneyImg;

    /**
     * Compared against AccountStatement.getType(), with the constant first so that a null type
     * matches none of them.
     */
    private static String STATEMENT_TYPE_ORDER = "ORDER";
    private static String STATEMENT_TYPE_CASH = "CASH";
    private static String STATEMENT_TYPE_REWARD = "OTHER_REWARD";
    private static String STATEMENT_TYPE_FACE_PAY = "FACE_PAY";

    public StatementViewHolder(View itemView) {
        super(itemView);
    }

    public StatementViewHolder(Context context, ViewGroup parent, int layoutId) {
        super(context, parent, layoutId);
        setupViews();
    }

    public void setStatement(AccountStatement accountStatement) {
        // The checks are separate ifs, but since the four constants differ, at most one branch
        // runs per row.
        if (STATEMENT_TYPE_CASH.equals(accountStatement.getType())) {
            hideRewardMoneyView();
            hideSendMoneyView();
            showTakeMoneyView(accountStatement);
        }

        if (STATEMENT_TYPE_ORDER.equals(accountStatement.getType())) {
            hideRewardMoneyView();
            hideTakeMoneyView();
            showSendMoneyView(accountStatement);
            // Without an order reward, the reward group stays hidden from the hideRewardMoneyView
            // call above.
            if (accountStatement.getOrderReward() != null) {
                showOrderRewardMoneyView(accountStatement.getOrderReward());
            }
        }

        if (STATEMENT_TYPE_REWARD.equals(accountStatement.getType())) {
            hideSendMoneyView();
            hideTakeMoneyView();
            showRewardMoneyView(accountStatement);
        }

        if (STATEMENT_TYPE_FACE_PAY.equals(accountStatement.getType())) {
            hideRewardMoneyView();
            hideTakeMoneyView();
            showSendMoneyView(accountStatement);
            if (accountStatement.getOrderReward() != null) {
                showOrderRewardMoneyView(accountStatement.getOrderReward());
            }
        }

        // The time is formatted as yyyy-MM-dd HH:mm. A missing time clears the text so a recycled
        // row does not keep an old one.
        if (accountStatement.getOccurTime() != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            mTimeTV.setText(simpleDateFormat.format(accountStatement.getOccurTime()));
        } else {
            mTimeTV.setText("");
        }
    }

    private void setupViews() {
        mSendMoneyTv = (TextView) findViewById(R.id.send_money_tv);
        mSendMoneyNumTv = (TextView) findViewById(R.id.send_money_num_tv);
        mSendMoneyImg = findViewById(R.id.send_money_img);
        mRewardMoneyTV = (TextView) findViewById(R.id.reward_money_tv);
        mRewardMoneyNumTV = (TextView) findViewById(R.id.reward_money_num_tv);
        mRewardMoneyImg =findViewById(R.id.reward_money_img);
        mTakeMoneyTV = (TextView) findViewById(R.id.take_money_tv);
        mTakeMoneyNumTV = (TextView) findViewById(R.id.take_money_num_tv);
        mTakeMoneyImg =findViewById(R.id.take_money_img);
        mTimeTV = (TextView) findViewById(R.id.time_tv);
        mUserNameTV = (TextView) findViewById(R.id.user_name_tv);
    }

    /**
     * A non-empty basic income gets a leading "+" ("12.5" shows "+12.5"), while an empty or null
     * one is set as is, so no lone "+" appears.
     */
    private void showSendMoneyView(AccountStatement statement) {
        mSendMoneyTv.setVisibility(View.VISIBLE);
        mSendMoneyTv.setText(statement.getDescription());
        mSendMoneyNumTv.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(statement.getBasicIncome())) {
            mSendMoneyNumTv.setText("+" + statement.getBasicIncome());
        } else {
            mSendMoneyNumTv.setText(statement.getBasicIncome());
        }
        mSendMoneyImg.setVisibility(View.VISIBLE);

        mUserNameTV.setVisibility(View.VISIBLE);
        mUserNameTV.setText(statement.getSenderName());
    }

    private void showOrderRewardMoneyView(OrderReward orderReward) {
        mRewardMoneyTV.setVisibility(View.VISIBLE);
        mRewardMoneyTV.setText(orderReward.getDescription());
        mRewardMoneyNumTV.setVisibility(View.VISIBLE);
        // Unlike the send-money amount, there is no empty check here, so the "+" is always
        // prefixed.
        mRewardMoneyNumTV.setText("+" + orderReward.getReward());
        mRewardMoneyImg.setVisibility(View.VISIBLE);
    }

    private void showRewardMoneyView(AccountStatement statement) {
        mRewardMoneyTV.setVisibility(View.VISIBLE);
        mRewardMoneyTV.setText(statement.getDescription());
        mRewardMoneyNumTV.setVisibility(View.VISIBLE);
        mRewardMoneyNumTV.setText("+" + statement.getBasicIncome());
        mRewardMoneyImg.setVisibility(View.VISIBLE);
    }

    private void showTakeMoneyView(AccountStatement statement) {
        mTakeMoneyTV.setVisibility(View.VISIBLE);
        mTakeMoneyTV.setText(statement.getDescription());
        mTakeMoneyNumTV.setVisibility(View.VISIBLE);
        // A withdrawal reuses the basic income as its amount and marks it with "-": "100" shows
        // "-100".
        mTakeMoneyNumTV.setText("-" + statement.getBasicIncome());
        mTakeMoneyImg.setVisibility(View.VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE, so hidden groups take up no space in the row.
     */
    private void hideSendMoneyView() {
        mSendMoneyTv.setVisibility(View.GONE);
        mSendMoneyNumTv.setVisibility(View.GONE);
        mSendMoneyImg.setVisibility(View.GONE);
        mUserNameTV.setVisibility(View.GONE);
    }

    private void hideRewardMoneyView(){
        mRewardMoneyTV.setVisibility(View.GONE);
        mRewardMoneyNumTV.setVisibility(View.GONE);
        mRewardMoneyImg.setVisibility(View.GONE);
    }

    private void hideTakeMoneyView(){
        mTakeMoneyTV.setVisibility(View.GONE);
        mTakeMoneyNumTV.setVisibility(View.GONE);
        mTakeMoneyImg.setVisibility(View.GONE);
    }
}
