/*
 * Lets the user request a withdrawal of a typed amount. The limit arrives as the "CAN_TAKE_MONEY"
 * string extra and is shown in the input hint. The submit button starts disabled and a text
 * watcher turns it on only while the field has text. takeMoney checks the amount against 1 and the
 * limit, then sends one cash request through the SDK request queue. mTakeMoneyRequest being
 * non-null marks a request in flight and blocks repeat submissions until either callback clears
 * it. A successful result closes the screen.
 */
package milavan.statement;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import milavan.base.CPJsonObjectRequest;
import milavan.base.ToolbarActivity;
import milavan.cpsdk.CNSDK;
import milavan.cpsdk.R;
import milavan.module.SimpleMsg;
import milavan.util.StringUtil;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TakeMoneyActivity extends ToolbarActivity {
    private Button mTakeMoneyBtn;
    private EditText mTakeMoneyNumTV;
    /**
     * Non-null from submission until the success or failure callback runs, so it serves as the
     * in-flight guard.
     */
    private JsonObjectRequest mTakeMoneyRequest;
    /**
     * Stays 0 when no limit extra is given, so every amount of 1 or more is then rejected as over
     * the limit.
     */
    private double mCanTakeMoney = 0;
    private TextView mAlipayAccountTV;

    @Override
    public void onCreate(Bundle savedinstanceState) {
        super.onCreate(savedinstanceState);

        mTakeMoneyBtn = (Button) findViewById(R.id.cn_take_money_btn);
        mTakeMoneyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takeMoney();
            }
        });
        // Starts disabled because the field starts empty; the watcher below toggles it from then
        // on.
        mTakeMoneyBtn.setEnabled(false);
        mTakeMoneyNumTV = (EditText) findViewById(R.id.cn_take_money_num);
        if (!TextUtils.isEmpty(getIntent().getStringExtra("CAN_TAKE_MONEY"))) {
            mTakeMoneyNumTV.setHint("最多可提现" + getIntent().getStringExtra("CAN_TAKE_MONEY") + "元");
            mCanTakeMoney = Double.valueOf(getIntent().getStringExtra("CAN_TAKE_MONEY"));
        }
        mTakeMoneyNumTV.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only emptiness is checked here; whether the text is a valid amount is decided in
                // takeMoney.
                if (s.length() > 0) {
                    mTakeMoneyBtn.setEnabled(true);
                } else {
                    mTakeMoneyBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mAlipayAccountTV = (TextView) findViewById(R.id.alipay_account);
        // userInfo() is fetched again for each use. A null user or an empty payment account shows
        // a prompt to bind one instead of the account.
        if (CNSDK.instance().accountService().userInfo() != null && !StringUtil.isEmpty(CNSDK.instance().accountService().userInfo().getAlipayAcount())) {
            mAlipayAccountTV.setText(CNSDK.instance().accountService().userInfo().getAlipayAcount());
        } else {
            mAlipayAccountTV.setText("您还没有绑定支付宝账号，请去绑定");
            mTakeMoneyBtn.setEnabled(false);
        }

    }

    @Override
    protected int getLayoutResource() {
        return R.layout.cn_take_money_layout;
    }

    /**
     * Returns whether the field parses as a double; the parsed value itself is discarded.
     */
    private boolean checkNum() {
        try {
            double num = Double.parseDouble(mTakeMoneyNumTV.getText().toString());
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private void takeMoney() {
        if (TextUtils.isEmpty(mTakeMoneyNumTV.getText())) {
            Toast.makeText(TakeMoneyActivity.this, "请输入提现金额", Toast.LENGTH_LONG).show();
        } else {
            try {
                // The checks run in order: below 1 first, then above the limit. With a limit of
                // 50, "0.5" is rejected as too small, "60" as over the limit, and "20" passes;
                // non-numeric text such as "abc" throws and ends in the catch below.
                if (Double.valueOf(mTakeMoneyNumTV.getText().toString()) < 1) {
                    Toast.makeText(TakeMoneyActivity.this, "提现金额必须大于或等于1元", Toast.LENGTH_LONG).show();
                    return;
                }

                if (Double.valueOf(mTakeMoneyNumTV.getText().toString()) > mCanTakeMoney) {
                    Toast.makeText(TakeMoneyActivity.this, "超过可提现范围", Toast.LENGTH_LONG).show();
                    return;
                }
            } catch (Exception e) {
                Toast.makeText(TakeMoneyActivity.this, "请输入一个正确金额", Toast.LENGTH_LONG).show();
                return;
            }

            if (!checkNum()) {
                Toast.makeText(TakeMoneyActivity.this, "请输入一个正确金额", Toast.LENGTH_LONG).show();
                return;
            }

            // A second tap while waiting does nothing, because the guard field is still set.
            if (mTakeMoneyRequest == null) {
                showProgressDialog("提现中。。。。。。");
                mTakeMoneyRequest = CPJsonObjectRequest.generatorLKJsonObjectRequest("milavan_guoguo_accout_cash_response", getTakeMonetParams(), new CPJsonObjectRequest.RequestHandler() {
                    @Override
                    public void onResponseSuccess(JSONObject response) {
                        // A response without "result" shows no message but still runs the cleanup
                        // below.
                        if (response.has("result")) {
                            try {
                                if (response.getBoolean("result")) {
                                    Toast.makeText(TakeMoneyActivity.this, "提现成功", Toast.LENGTH_LONG).show();
                                    finish();
                                } else {
                                    // On false, the server's cash_error_message is appended after
                                    // a colon when present.
                                    Toast.makeText(TakeMoneyActivity.this, "提现失败" + (response.has("cash_error_message") ? ":" + response.getString("cash_error_message") : ""), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The keyboard is hidden, the guard cleared and the progress dialog
                        // dismissed for every success callback, including the case where finish()
                        // has already been called.
                        InputMethodManager imm = (InputMethodManager)getSystemService(
                                Context.INPUT_METHOD_SERVICE );
                        imm.hideSoftInputFromWindow(mTakeMoneyNumTV.getWindowToken() , 0);
                        mTakeMoneyRequest = null;
                        dismissProgressDialog();
                    }

                    @Override
                    public void onResponseFailed(SimpleMsg errorMsg) {
                        Toast.makeText(TakeMoneyActivity.this, "提现失败:" + errorMsg.getMsg(), Toast.LENGTH_LONG).show();
                        mTakeMoneyRequest = null;
                        dismissProgressDialog();
                    }
                });
                // Turns off Volley caching for this request, so no response is stored or reused
                // for it.
                mTakeMoneyRequest.setShouldCache(false);
                CNSDK.instance().requestQueue().add(mTakeMoneyRequest);
                CNSDK.instance().locationService().updateLocation();
            }
        }
    }

    private TreeMap<String, String> getTakeMonetParams() {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("method", "milavan.guoguo.accout.cash");
        // The raw field text is sent as the amount, exactly as validated above; "20.00" is not
        // reformatted.
        params.put("money", mTakeMoneyNumTV.getText().toString());
        return params;
    }

}
