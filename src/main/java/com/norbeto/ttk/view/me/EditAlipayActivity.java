/*
 * Binds an Alipay account to the logged-in user, using a form with real name, account, phone and
 * verification code. onResume reloads the phone from UserMgr and any existing AliUser from
 * AliPayMgr, then init fills the form, so each return to the screen shows the current binding.
 * onBind, the layout's click handler, checks the phone and the three inputs before BindTask sends
 * a new AliUser to AliPayMgr.bind with type "1". On success the app flag is cleared and a dialog
 * closes the screen.
 */
package com.norbeto.ttk.view.me;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norbeto.ttk.R;
import com.norbeto.ttk.TTKApp;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.alipay.AliPayMgr;
import com.norbeto.ttk.model.alipay.AliUser;
import com.norbeto.ttk.model.user.UserMgr;
import com.norbeto.ttk.view.AsyncTaskWithProgressDialog;
import com.norbeto.ttk.view.VerifyCodeActivity;

/**
 * 绑定支付宝
 */
public class EditAlipayActivity extends VerifyCodeActivity {
	private String phone;
	private AliUser aliUser;
	private UserMgr userMgr;
	/**
	 * Holds the code read by BindTask; it is checked by validInput together with the name and
	 * account fields.
	 */
	protected EditText editTextVerificationCode;
	private EditText editTextName;
	private EditText editTextAliPayAccount;
	private TTKApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_alipay_activity);
		// 初始化全局变量
		app = (TTKApp) getApplication();
		editTextName = (EditText) findViewById(R.id.editTextName);
		editTextAliPayAccount = (EditText) findViewById(R.id.editTextAliPayAccount);
		editTextVerificationCode = (EditText) findViewById(R.id.editTextVerificationCode);
		// These two fields are declared by VerifyCodeActivity and only assigned here.
		buttonGetVerificationCode = (Button) findViewById(R.id.buttonGetVerificationCode);
		editTextPhoneNumber = (EditText) findViewById(R.id.editTextPhoneNumber);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume rather than once, so a manager that appears later is still picked
		// up.
		userMgr = TTKApp.getModel().getUserMgr();
		if (userMgr != null) {
			phone = userMgr.getPhone();
		}
		AliPayMgr aliPayMgr = TTKApp.getModel().getAliPayMgr();
		if (aliPayMgr != null) {
			aliUser = aliPayMgr.getUser();
		}
		init();
	}

	public static void startActivity(Context context) {
		Intent intent = new Intent(context, EditAlipayActivity.class);
		context.startActivity(intent);
	}

	/**
	 *  初始化界面数据
	 */
	private void init() {
		editTextPhoneNumber.setText(phone);
		// Name and account fields stay empty when no Alipay user is stored yet.
		if (aliUser != null) {
			editTextName.setText(aliUser.getRealname());
			editTextAliPayAccount.setText(aliUser.getPayaccount());
		}
	}

	/**
	 * @return the phone
	 */
	@Override
	public String getPhone() {
		// Gives VerifyCodeActivity the phone from UserMgr, not whatever is typed into the phone
		// field.
		return phone;
	}

	/**
	 *  绑定支付宝按钮点击事件
	 * @param view
	 */
	public void onBind(View view) {
		// Short-circuits: with an empty phone the input checks are skipped and no task starts.
		if (verifyPhone()
				&& validInput(editTextVerificationCode, editTextName,editTextAliPayAccount)) {
			new BindTask(this).execute((Void) null);
		}
	}

	private class BindTask extends AsyncTaskWithProgressDialog<Void> {

		public BindTask(Context context) {
			super(context);
		}

		@Override
		protected TTKException doInBackground(Void... params) {
			// 获取AliPayMgr并创建新的aliUser对象
			AliPayMgr aliPayMgr = TTKApp.getModel().getAliPayMgr();
			try {
				// A fresh object, so only the mobile, account and real name set below are sent.
				AliUser aliUser = new AliUser();

				aliUser.setMobile(phone);
				aliUser.setPayaccount(editTextAliPayAccount.getText()
						.toString().trim());
				aliUser.setRealname(editTextName.getText().toString().trim());
				// Unlike the name and account, the code is sent without trimming.
				String verificationCode = editTextVerificationCode.getText()
						.toString();

				// 绑定支付宝
				aliPayMgr.bind(aliUser, verificationCode, "1");
			} catch (TTKException e) {
				return e;
			}
			return null;
		}

		@Override
		protected void onSuccess() {
			// Cleared before the dialog is shown; the dialog's OK button is what closes the
			// screen.
			app.setInitGuoG(false);
			new AlertDialog.Builder(EditAlipayActivity.this)
					.setMessage(R.string.edit_alipay_success)
					.setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									EditAlipayActivity.this.finish();
								}
							}).show();
		}
	}

	/**
	 *  电话号码不能为空
	 * @return 是否通过校验
	 */
	public boolean verifyPhone() {
		// Both null and "" count as empty.
		if (TextUtils.isEmpty(phone)) {
			new AlertDialog.Builder(this)
					.setMessage(R.string.phone_error_msg)
					.setPositiveButton(R.string.button_ok, null).show();
			return false;
		}
		return true;
	}

}
