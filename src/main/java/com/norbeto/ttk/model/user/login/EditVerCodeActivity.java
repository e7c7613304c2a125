/*
 * Lets a user whose phone number is already stored in TtkSharedPrefrence request a verification
 * code and submit it through AliPayMgr.modifyImei. onCreate reuses the inherited
 * VerifyCodeActivity fields for the message, the code input and the send button, and wires only
 * the confirm button itself. Tapping confirm validates the entered code and runs BindTask off the
 * UI thread. On success it updates stored flags and sends the user back to LoginActivity with the
 * phone number.
 */
package com.norbeto.ttk.model.user.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norbeto.ttk.R;
import com.norbeto.ttk.TTKApp;
import com.norbeto.ttk.TtkSharedPrefrence;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.alipay.AliPayMgr;
import com.norbeto.ttk.model.alipay.AliUser;
import com.norbeto.ttk.model.user.User;
import com.norbeto.ttk.model.utils.Utility;
import com.norbeto.ttk.network.Server;
import com.norbeto.ttk.view.AsyncTaskWithProgressDialog;
import com.norbeto.ttk.view.LoginActivity;
import com.norbeto.ttk.view.VerifyCodeActivity;

public class EditVerCodeActivity extends VerifyCodeActivity implements View.OnClickListener {
    private Button btn_sure;
    private String phone;
    private TTKApp app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the inherited view fields are looked up below, or
        // findViewById would return null for them.
        setContentView(R.layout.edit_vercode_activity);
        // phone is read once here and used later by BindTask, while getPhone rereads preferences
        // on each call.
        phone = TtkSharedPrefrence.getInstance().getPhone();
        app = (TTKApp) getApplication();
        tvMsg = (TextView) findViewById(R.id.tv_message);
        tvMsg.setText("请点击向手机发送验证码");
        editTextVerificationCode = (EditText) findViewById(R.id.editTextVerificationCode);
        buttonGetVerificationCode = (Button) findViewById(R.id.buttonGetVerificationCode);
        btn_sure = (Button) findViewById(R.id.btn_sure);
        btn_sure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sure:
                if (validInput(editTextVerificationCode)) {
                    new BindTask(this).execute((Void) null);
                }
                break;
        }
    }

    @Override
    public String getPhone() {
        return TtkSharedPrefrence.getInstance().getPhone();
    }

    /**
     * Always accepts, since the phone number comes from preferences rather than from an input
     * field on this screen.
     */
    @Override
    protected boolean validPhone() {
        return true;
    }

    private class BindTask extends AsyncTaskWithProgressDialog<Void> {

        public BindTask(Context context) {
            super(context);
        }

        @Override
        protected TTKException doInBackground(Void... params) {
            try {
                AliPayMgr aliPayMgr = new AliPayMgr(new Server());
                AliUser aliUser = new AliUser();
                aliUser.setMobile(phone);
                // Only the mobile number, site code and login password come from stored values;
                // the remaining user and account fields are sent as empty strings.
                aliUser.setPayaccount("");
                aliUser.setPaypassword("");
                aliUser.setRealname("");
                User user = new User();
                user.setEmpName("");
                user.setSiteName("");
                user.setSiteCode(TtkSharedPrefrence.getInstance().getSiteCode());
                user.setPassword(TtkSharedPrefrence.getInstance().getLoginPwd());
                user.setEmpCode("");
                String checkCode = editTextVerificationCode.getText().toString();
                aliPayMgr.modifyImei(user, aliUser, checkCode, "4", Utility.getIMIE());
                return null;
            } catch (TTKException e) {
                return e;
            }
        }

        @Override
        protected void onSuccess() {
            TtkSharedPrefrence.getInstance().setWalletSearchSwitch(true);
            app.setInitGuoG(false);
            new AlertDialog.Builder(EditVerCodeActivity.this)
                    .setMessage("修改IMIE成功！").setPositiveButton("去登录", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(EditVerCodeActivity.this, LoginActivity.class);
                    intent.putExtra("editPhone", TtkSharedPrefrence.getInstance().getPhone());
                    startActivity(intent);
                    finish();
                }
            }).show();
        }
    }
}
