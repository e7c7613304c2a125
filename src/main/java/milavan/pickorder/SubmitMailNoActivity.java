/*
 * Lets a courier attach a waybill number and a carrier to an order and submit them to the server.
 * The order id, sender user id and expected pickup time arrive as intent extras in onCreate. The
 * number is typed in or filled from a scan result in onActivityResult, and the carrier comes from
 * CPPicker or is preselected from the signed-in account. The confirm button checks both and shows
 * a confirmation dialog, after which doSubmiteMailNo sends one Volley request. On success the
 * returned order is written to OrderCacheHelper and handed back to the caller as MAILNO_RESULT,
 * and the activity finishes.
 */
package milavan.pickorder;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import milavan.base.CPJsonObjectRequest;
import milavan.base.ToolbarActivity;
import milavan.cpsdk.CNSDK;
import milavan.cpsdk.R;
import milavan.helper.OrderCacheHelper;
import milavan.module.CPInfo;
import milavan.module.OperateOrderRspDTO;
import milavan.module.Order;
import milavan.module.SimpleMsg;
import milavan.util.CPUtil;
import milavan.widget.CPPicker;
import milavan.widget.CustomDialog;

import com.alibaba.fastjson.JSON;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.TreeMap;

import org.json.JSONObject;

public class SubmitMailNoActivity extends ToolbarActivity {
    private static final String REQUEST_TAG_SUBMITE_MAILNO = "submite_mailno_request";
    /**
     * Extra key under which the updated Order is returned to the caller with RESULT_OK.
     */
    public static final String MAILNO_RESULT = "mailno_result";
    /**
     * Request code for the scan screen; onActivityResult matches on it.
     */
    public static final int SUBMIT_MAILNO_REQUEST_CODE = 1;

    private EditText mSubmitMailNoInput;
    private View mScanMailNoButton;
    private Button mConfirmButton;
    private String mOrderId;
    private String senderUserId;
    private TextView mCPNameTV;
    private View mCPSelectView;
    private CPPicker mCPPicker;
    /**
     * Expected pickup time from the intent. It stays 0 if the extra is absent or not a number, and
     * it is copied onto the returned order.
     */
    private long mPredictGotDate;
    /**
     * Non-null only while a submission is in flight. doSubmiteMailNo checks it to drop repeated
     * taps, and both response callbacks reset it.
     */
    private JsonObjectRequest mRequest;

    @Override
    protected int getLayoutResource() {
        return R.layout.cn_submit_mailno_activity_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViews();
        setClickListener();
        // All three extras must be present. If any one is missing, none is read, and mOrderId and
        // senderUserId stay null.
        if (getIntent().hasExtra("order_id") && getIntent().hasExtra("user_id") &&
                getIntent().hasExtra("predict_got_date")) {
            mOrderId = getIntentValueFromParam(getIntent(), "order_id");
            senderUserId = getIntentValueFromParam(getIntent(), "user_id");
            try {
                // A parse failure is swallowed, so mPredictGotDate keeps its default of 0.
                mPredictGotDate = Long.parseLong(getIntentValueFromParam(getIntent(), "predict_got_date"));
            } catch (Exception e) {
            }
        }
    }

    private void findViews() {
        mSubmitMailNoInput = (EditText) findViewById(R.id.submit_mailno_activity_mailno_input);
        mScanMailNoButton = findViewById(R.id.submit_mailno_activity_mailno_scan);
        mCPSelectView = findViewById(R.id.submit_mailno_activity_cp_layout);
        mCPNameTV = (TextView) findViewById(R.id.submit_mailno_activity_cp_tv);
        mConfirmButton = (Button) findViewById(R.id.submit_mailno_activity_submit_button);
        mCPPicker = (CPPicker) findViewById(R.id.cp_picker);
    }

    private void setClickListener() {
        mSubmitMailNoInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only warns at 30 or more characters; the text is neither truncated nor blocked
                // from submission.
                if (s.length() >= 30) {
                    Toast.makeText(getApplicationContext(), "请输入正确的运单号", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mScanMailNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts whichever activity handles the scan URI; its result comes back through
                // onActivityResult with SUBMIT_MAILNO_REQUEST_CODE.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("cp://scan"));
                startActivityForResult(intent, SUBMIT_MAILNO_REQUEST_CODE);
            }
        });
        mCPSelectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CPUtil.hideKeyboard(SubmitMailNoActivity.this, v);
                mCPPicker.setVisibility(View.VISIBLE);
                mCPPicker.show();
                // The listener is set again on every tap, replacing the previous one.
                mCPPicker.setCPPickerListener(new CPPicker.CPPickerListener() {
                    @Override
                    public void selected(String selectedCPName, String selectedCPCode) {
                        mCPNameTV.setTextColor(Color.parseColor("#FF333333"));
                        mCPNameTV.setText(selectedCPName);
                        // The carrier code is kept in the view's tag, and both the confirm check
                        // and the request read it from there, so a null tag means no carrier has
                        // been chosen.
                        mCPNameTV.setTag(selectedCPCode);
                    }

                    @Override
                    public void onDrawFinish() {

                    }
                });
            }
        });
        // Preselects the carrier whose provider code equals the account's cp code, storing that
        // entry's cp code (not its provider code) in the tag. With no match the tag stays null and
        // the user must pick a carrier.
        for (CPInfo cpInfo : mCPPicker.getCpDataList()) {
            if (cpInfo.getProviderCode().equals(CNSDK.instance().accountService().userInfo().getCpCode())) {
                mCPNameTV.setTextColor(Color.parseColor("#FF333333"));
                mCPNameTV.setText(cpInfo.getCpName());
                mCPNameTV.setTag(cpInfo.getCpCode());
                break;
            }
        }

        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty number first, then missing carrier. The emptiness
                // test uses the raw text, while the confirmation dialog shows it trimmed.
                if (TextUtils.isEmpty(mSubmitMailNoInput.getText().toString())) {
                    showSubmitMailNoErrorDialog("请输入运单号");
                } else if (mCPNameTV.getTag() == null) {
                    showSubmitMailNoErrorDialog("请选择快递公司");
                } else {
                    showSubmitMailNoConfirmDialog();
                }
            }
        });
    }

    private void showSubmitMailNoConfirmDialog() {
        String cpName = mCPNameTV.getText().toString().trim();
        String mailNo = mSubmitMailNoInput.getText().toString().trim();
        new CustomDialog.Builder(this).setNoTitlebar(true)
                .setMessage("将提交［" + cpName + "］的运单号\n［" + mailNo + "］。虚假订单将导致您账号冻结，和无法获得补贴。")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The request is only sent after the user accepts this dialog.
                        doSubmiteMailNo();
                    }
                }).setNegativeButton("取消", null).create().show();
    }

    private void showSubmitMailNoErrorDialog(String errorMsg) {
        new CustomDialog.Builder(this).setNoTitlebar(true)
                .setMessage(errorMsg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    private void doSubmiteMailNo(){
        // A second call while a request is pending does nothing, so double taps on the dialog
        // button send a single submission.
        if (mRequest == null) {
            showProgressDialog("提交中...");
            mRequest = CPJsonObjectRequest.generatorLKJsonObjectRequest(
                    "milavan_guoguo_graborder_submitmailnowithcpcode_response",
                    getSubmiteMailNoRequestParams(mOrderId, senderUserId, mSubmitMailNoInput.getText().toString(),
                            mCPNameTV.getTag().toString()),
                    new CPJsonObjectRequest.RequestHandler() {
                        @Override
                        public void onResponseSuccess(JSONObject response) {
                            mRequest = null;
                            dismissProgressDialog();
                            try {
                                OperateOrderRspDTO responseDTO = JSON.parseObject(response.toString(), OperateOrderRspDTO.class);
                                if (responseDTO != null && responseDTO.isSuccess()) {
                                    Toast.makeText(getApplicationContext(), "回单成功", Toast.LENGTH_SHORT).show();
                                    Order responseOrderInfo = responseDTO.getOrderInfo();
                                    // The response's order gets the pickup time taken from the
                                    // intent before it is cached and returned.
                                    responseOrderInfo.setPredictGotDate(mPredictGotDate);
                                    OrderCacheHelper.instance().updateOrderStatus(responseOrderInfo);//刷新本地缓存的订单信息
                                    Intent resultIntent = new Intent();
                                    resultIntent.putExtra(MAILNO_RESULT, responseOrderInfo);
                                    setResult(Activity.RESULT_OK, resultIntent);
                                    finish();
                                } else {
                                    // A server-reported failure keeps the activity open so the
                                    // user can correct the input and resubmit.
                                    showSubmitMailNoErrorDialog(responseDTO.getErrorMsg());
                                }
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onResponseFailed(SimpleMsg errorMsg) {
                            mRequest = null;
                            dismissProgressDialog();
                            Toast.makeText(getApplicationContext(), errorMsg.getMsg(), Toast.LENGTH_LONG).show();
                        }
                    });
            // The tag identifies this request in the shared request queue, and caching is off so
            // each submission goes to the server.
            mRequest.setTag(REQUEST_TAG_SUBMITE_MAILNO);
            mRequest.setShouldCache(false);
            CNSDK.instance().requestQueue().add(mRequest);
            // A location update is triggered alongside each submission.
            CNSDK.instance().locationService().updateLocation();
        }
    }

    /**
     * TreeMap keeps the parameter keys in sorted order; "method" names the server call.
     */
    protected TreeMap<String, String> getSubmiteMailNoRequestParams(String orderId, String senderUserId, String mailno, String cpCode) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("method", "milavan.guoguo.graborder.submitmailnowithcpcode");
        params.put("order_id", orderId);
        params.put("user_id", senderUserId);
        params.put("mail_no", mailno);
        params.put("cp_code", cpCode);
        return params;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked. Any returned intent with a non-empty scan_result replaces the
        // typed text.
        if (data != null) {
            switch (requestCode) {
                case SUBMIT_MAILNO_REQUEST_CODE:
                    String scanResult = data.getStringExtra("scan_result");
                    if (!TextUtils.isEmpty(scanResult)) {
                        mSubmitMailNoInput.setText(scanResult);
                    }
                    break;
            }
        }
    }
}
