/*
 * Binds the account summary row at the top of the statement list: balance, today's income, total
 * income and frozen income, plus two actions. The withdraw button fires an ACTION_VIEW intent on a
 * custom-scheme URI. Once an account is bound, the intent also carries the total deposit under
 * "CAN_TAKE_MONEY", the same key TakeMoneyActivity reads its withdrawal limit from. The
 * frozen-income question area opens a web page through WVNavhelper.
 */
package milavan.statement;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import milavan.base.BaseViewHolder;
import milavan.cpsdk.R;
import milavan.helper.WVNavhelper;
import milavan.module.Account;

public class StatementHeaderViewHolder extends BaseViewHolder {

    private TextView mMoneyTV;
    private TextView mTodayIncomeTV;
    private TextView mTotalIncomeTV;
    private TextView mFrozenIncomeTV;
    private Button mTakeMoneyBtn;
    /**
     * Set only by setAccount and null until the first bind, in which case the withdraw intent
     * carries no limit.
     */
    private Account mAccount;

    /**
     * Unlike the three-argument constructor, this one does not look up the child views.
     */
    public StatementHeaderViewHolder(View itemView) {
        super(itemView);
    }

    public StatementHeaderViewHolder(Context context, ViewGroup parent, int layoutId) {
        super(context, parent, layoutId);
        setupViews();
    }

    private void setupViews() {
        mMoneyTV = (TextView) findViewById(R.id.money_tv);
        mTodayIncomeTV = (TextView) findViewById(R.id.today_income_tv);
        mTotalIncomeTV = (TextView) findViewById(R.id.total_income_tv);
        mFrozenIncomeTV = (TextView) findViewById(R.id.frozen_income_tv);
        mTakeMoneyBtn = (Button) findViewById(R.id.take_money_btn);
        mTakeMoneyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW , Uri.parse("cp://takemoney"));
                if (mAccount != null) {
                    intent.putExtra("CAN_TAKE_MONEY", mAccount.getTotalDeposit());
                }
                startActivity(intent);
            }
        });

        findViewById(R.id.frozen_question_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WVNavhelper.gotoWVWebView(getContext(), "http://h5.m.taobao.com/guoguo/h5-static-freeze.html");
            }
        });
    }

    public void setAccount(Account account) {
        // A null account is ignored, leaving the values shown before and mAccount unchanged.
        if (account != null) {
            mAccount = account;
            mMoneyTV.setText(account.getTotalDeposit());
            mTotalIncomeTV.setText(account.getTotalIncome());
            mTodayIncomeTV.setText(account.getDayIncome());
            mFrozenIncomeTV.setText(account.getFreezeSubsidyIncome());
        }
    }
}
