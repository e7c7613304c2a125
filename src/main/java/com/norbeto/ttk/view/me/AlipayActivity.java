/*
 * Collects the details needed to bind a payment account (real name, account, pay and query
 * passwords, and an SMS verification code) and submits them through AliPayMgr.bind. It assigns the
 * phone field, verification-code field and code button that it inherits from VerifyCodeActivity,
 * so inherited code can use them on this layout. Tapping bind validates the inputs first; only
 * then does BindTask send them on a worker thread, and on success it clears the app's InitGuoG
 * flag and closes the screen. Two toggles switch each password field between masked and plain
 * text.
 */
package com.norbeto.ttk.view.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.andreabaccega.widget.FormEditText;
import com.norbeto.ttk.R;
import com.norbeto.ttk.TTKApp;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.alipay.AliPayMgr;
import com.norbeto.ttk.model.alipay.AliUser;
import com.norbeto.ttk.model.user.UserMgr;
import com.norbeto.ttk.view.AsyncTaskWithProgressDialog;
import com.norbeto.ttk.view.VerifyCodeActivity;

public class AlipayActivity extends VerifyCodeActivity {

    private EditText editTextAliPayAccount; // 支付宝账号
    private EditText editTextName; // 真实姓名

    private FormEditText payPassText, queryPassText;
    private CheckBox payPassCheck, queryPassCheck;


    private UserMgr userMgr;
    private TTKApp app;
    /**
     * Whether each password is currently shown as plain text; both are set back to false on every
     * resume.
     */
    private boolean ifPayPassShow, ifQueryPassShow;

    /**
     * <pre>
     * AlipayActivity.startActivity(this);
     * </pre>
     *
     * @param context Activity
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, AlipayActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.alipay_activity);

        userMgr = TTKApp.getModel().getUserMgr();
        app = (TTKApp) getApplication();

        // editTextPhoneNumber, editTextVerificationCode and buttonGetVerificationCode are
        // inherited fields, assigned here from this layout.
        editTextPhoneNumber = (EditText) findViewById(R.id.editTextPhoneNumber);
        // Prefilled with the phone number UserMgr holds for the logged-in user.
        editTextPhoneNumber.setText(userMgr.getPhone());

        queryPassText = (FormEditText) findViewById(R.id.query_pass_text);
        payPassText = (FormEditText) findViewById(R.id.pay_pass_text);
        queryPassCheck = (CheckBox) findViewById(R.id.query_pass_check);
        payPassCheck = (CheckBox) findViewById(R.id.pay_pass_check);

        editTextVerificationCode = (EditText) findViewById(R.id.editTextVerificationCode);

        editTextAliPayAccount = (EditText) findViewById(R.id.editTextAliPayAccount);
        editTextName = (EditText) findViewById(R.id.editTextName);

        buttonGetVerificationCode = (Button) findViewById(R.id.buttonGetVerificationCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ifPayPassShow = false;
        ifQueryPassShow = false;
    }

    public void onBind(View view) {
        // validInput is inherited; BindTask starts only when it accepts all five fields.
        if (validInput(
                editTextName,
                editTextVerificationCode,
                editTextAliPayAccount,
                payPassText,
                queryPassText
        )) {
            new BindTask(this).execute();
        }
    }

    public void onQueryPassShow(View view) {
        // Each tap flips the flag and the field's transformation: PasswordTransformationMethod
        // masks the text and HideReturnsTransformationMethod shows it as typed.
        if (ifQueryPassShow) {
            ifQueryPassShow = false;
            queryPassText.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
        } else {
            ifQueryPassShow = true;
            queryPassText.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
        }
    }

    public void onPayPassShow(View view) {
        // Same toggle as onQueryPassShow, applied to the pay password field.
        if (ifPayPassShow) {
            ifPayPassShow = false;
            payPassText.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
        } else {
            ifPayPassShow = true;
            payPassText.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
        }
    }

    private class BindTask extends AsyncTaskWithProgressDialog<Void> {

        public BindTask(Context context) {
            super(context);
        }

        @Override
        protected TTKException doInBackground(Void... params) {
            TTKException tTKException = null;
            AliPayMgr aliPayMgr = TTKApp.getModel().getAliPayMgr();
            try {
                AliUser aliUser = new AliUser();
                // getPhone is inherited; the two passwords are trimmed, while the account and name
                // are sent exactly as typed.
                aliUser.setMobile(getPhone());
                aliUser.setPayaccount(editTextAliPayAccount.getText().toString());
                aliUser.setPaypassword(payPassText.getText().toString().trim());
                aliUser.setQueryPassword(queryPassText.getText().toString().trim());
                aliUser.setRealname(editTextName.getText().toString());

                String checkCode = editTextVerificationCode.getText().toString();

                aliPayMgr.bind(aliUser, checkCode, "0");

            } catch (TTKException e) {
                // The caught exception becomes the task's result; null means bind completed
                // without throwing.
                tTKException = e;
            }
            return tTKException;
        }

        @Override
        protected void onSuccess() {
            // Clears the InitGuoG flag on the application object, then closes this screen.
            app.setInitGuoG(false);
            finish();
        }
    }

}
