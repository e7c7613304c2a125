/*
 * Takes a bill code and an amount, asks AliPayMgr for a payment QR code and opens
 * AlipayQrCodeActivity to show it. The confirm button first checks the bill code through the local
 * database's bill header DAO; only a code that passes starts GetQrCodeTask, which fetches the code
 * on a worker thread and stores the response in a field that onSuccess packs, with the amount and
 * bill code, into the next activity's extras. An underlined link opens JumpAliQrPayActivity
 * instead.
 */
package com.norbeto.ttk.view.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norbeto.ttk.R;
import com.norbeto.ttk.TTKApp;
import com.norbeto.ttk.data.db.DbHelper;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.alipay.AliPayMgr;
import com.norbeto.ttk.model.alipay.GetQrCodeResponse;
import com.norbeto.ttk.model.user.User;
import com.norbeto.ttk.model.utils.Utility;
import com.norbeto.ttk.view.AsyncTaskWithProgressDialog;
import com.norbeto.ttk.view.BaseActivity;

/**
 * 条码支付
 *
 */
public class AlipayPaymentActivity extends BaseActivity {

    private Button btnSure;

    private AliPayMgr aliPayMgr;
    private User user;
    private DbHelper dbHelper;
    private EditText editTextBillCode;
    private EditText editAlipayMoney;
    private TextView tvjumpAliQrPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alipay_payment_activity);
        editTextBillCode = (EditText) findViewById(R.id.editTextBillCode);
        editAlipayMoney = (EditText) findViewById(R.id.ed_alipayMoney);
        btnSure = (Button) findViewById(R.id.btnSure);

        setScanEditText(editTextBillCode);

        tvjumpAliQrPay = (TextView) findViewById(R.id.tv_jumpAliQrPay);
        // Underlines the link text; Paint.setFlags replaces any flags the paint already had rather
        // than adding to them.
        tvjumpAliQrPay.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvjumpAliQrPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AlipayPaymentActivity.this, JumpAliQrPayActivity.class);
                startActivity(intent);

            }
        });
        //保留两位小数
        Utility.setPricePoint(editAlipayMoney);
        user = TTKApp.getModel().getUserMgr().getUser();
        aliPayMgr = TTKApp.getModel().getAliPayMgr();
        // trigerUpgrade runs right after the helper is built, before the DAO is first used in the
        // click handler.
        dbHelper = new DbHelper(this);
        dbHelper.trigerUpgrade();
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // checkValid throws TTKException for a bill code it rejects; the message is
                    // shown as a toast and no QR request is sent.
                    dbHelper.getBillHeaderDao().checkValid(editTextBillCode.getText().toString());
                    new GetQrCodeTask(AlipayPaymentActivity.this).execute();
                } catch (TTKException e) {
                    Toast.makeText(AlipayPaymentActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Written by GetQrCodeTask on its worker thread and read later in onSuccess.
     */
    private GetQrCodeResponse response;

    class GetQrCodeTask extends AsyncTaskWithProgressDialog<Void> {

        public GetQrCodeTask(Context context) {
            super(context);
        }

        @Override
        protected TTKException doInBackground(Void... params) {
            TTKException tTKException = null;
            try {
                // The amount is formatted with Utility.setTwoPoint for the request, and onSuccess
                // formats the same field again for the extras.
                response = aliPayMgr.getQrCode(
                        user,
                        Utility.setTwoPoint(editAlipayMoney.getText().toString()),
                        editTextBillCode.getText().toString());
            } catch (TTKException e) {
                tTKException = e;
                // Besides returning the exception, the inherited speak method is called with a
                // failure message.
                speak("提取当面付二维码失败");
            }
            return tTKException;
        }

        @Override
        protected void onSuccess() {
            Intent intent = new Intent(AlipayPaymentActivity.this, AlipayQrCodeActivity.class);
            Bundle bundle = new Bundle();
            // The response goes in as a Serializable extra under the key GetQrCodeResponse, next
            // to money and barcode; AlipayQrCodeActivity has to read the same keys.
            bundle.putSerializable("GetQrCodeResponse", response);
            bundle.putString("money", Utility.setTwoPoint(editAlipayMoney.getText().toString()));
            bundle.putString("barcode", editTextBillCode.getText().toString());
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

}
