/*
 * Changes one Alipay password, chosen by the "type" extra: "2" selects the query password, any
 * other value selects the pay password. The same extra decides which rows are shown: "3" shows the
 * pay rows, "2" the query rows, and an empty value hides both. onBind checks the phone, the
 * verification code and the chosen password field before BindTask updates the stored AliUser and
 * calls AliPayMgr.bind with type unchanged. The two show/hide handlers switch a field between
 * masked and plain text and keep a flag in step.
 */
package com.norbeto.ttk.view.me;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andreabaccega.widget.FormEditText;
import com.norbeto.ttk.R;
import com.norbeto.ttk.TTKApp;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.alipay.AliPayMgr;
import com.norbeto.ttk.model.alipay.AliUser;
import com.norbeto.ttk.model.user.UserMgr;
import com.norbeto.ttk.view.AsyncTaskWithProgressDialog;
import com.norbeto.ttk.view.VerifyCodeActivity;

public class EditPasswordActivity extends VerifyCodeActivity {
	
	private LinearLayout queryLine;
	private LinearLayout queryLineDesp;
	private LinearLayout payLine;
	private LinearLayout payLineDesp;
	private FormEditText payPassText;
	private FormEditText queryPassText;
	private CheckBox   payPassCheck;
	private CheckBox   queryPassCheck;
	private TextView   passTextView;
	
	protected EditText editTextVerificationCode;
	private String phone;
	private String type;
	private String title;
	/**
	 * True while the pay password is drawn as plain text; flipped only by onPayPassShow and set to
	 * false in onResume.
	 */
	private boolean ifPayPassShow = false;
	private boolean ifQueryPassShow = false;
	private UserMgr userMgr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_ali_pass_activity);
		// May be null when the caller adds no extra; every type comparison below is written as
		// "2".equals(type) and so stays null-safe.
		type = this.getIntent().getStringExtra("type");
		
		buttonGetVerificationCode = (Button) findViewById(R.id.buttonGetVerificationCode);
		editTextVerificationCode = (EditText) findViewById(R.id.editTextVerificationCode);
		
		payLine = (LinearLayout) findViewById(R.id.pay_linear);
		payLineDesp = (LinearLayout) findViewById(R.id.pay_line_desp);
		queryLine = (LinearLayout) findViewById(R.id.query_linear);
		queryLineDesp = (LinearLayout) findViewById(R.id.query_line_desp);
		queryPassText = (FormEditText) findViewById(R.id.query_pass_text);
		payPassText = (FormEditText) findViewById(R.id.pay_pass_text);
		queryPassCheck = (CheckBox) findViewById(R.id.query_pass_check);
		payPassCheck = (CheckBox) findViewById(R.id.pay_pass_check);

		userMgr = TTKApp.getModel().getUserMgr();
		if (userMgr != null) {
			// The phone label is bound and filled only when a UserMgr exists; otherwise phone
			// stays null and verifyPhone will refuse.
			passTextView = (TextView) findViewById(R.id.phoneNumber);
			phone = userMgr.getPhone();
			passTextView.setText(phone);
		}
		// An empty type hides both rows; any value other than "2" or "3" leaves the layout's own
		// visibility.
		if(TextUtils.isEmpty(type)){
			initLine();
		}else{
			showLine(type);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Only the flags are set here; the fields' transformation methods are left as they were.
		ifPayPassShow = false;
		ifQueryPassShow = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * @return the phone
	 */
	@Override
	public String getPhone() {
		return phone;
	}

	public boolean verifyPhone() {
		if (TextUtils.isEmpty(phone)) {
			new AlertDialog.Builder(this)
					.setMessage(R.string.phone_error_msg)
					.setPositiveButton(R.string.button_ok, null).show();
			return false;
		}
		return true;
	}

	/**
	 *  修改密码按钮点击事件
	 * @param view
	 */
	public void onBind(View view) {
		if (verifyPhone()) {
			FormEditText password = null;
			// Any type other than "2", null included, validates the pay password field.
			if ("2".equals(type)) {
				// 查询密码
				password = queryPassText;
			} else {
				// 支付密码
				password = payPassText;
			}
			if (validInput(editTextVerificationCode, password)) {
				new BindTask(this).execute((Void) null);
			}
		}
	}
	
	/**
	 * 查询密码显示/隐藏事件
	 * @param view
	 */
	public void onQueryPassShow(View view){
		// PasswordTransformationMethod masks the text and HideReturnsTransformationMethod shows
		// it, so each click switches between the two.
		if(ifQueryPassShow){
			ifQueryPassShow = false;
			queryPassText.setTransformationMethod(PasswordTransformationMethod.getInstance()); 
		}else{
			ifQueryPassShow = true;
			queryPassText.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); 
		}
	}
	
	/**
	 * 支付密码显示/隐藏事件
	 * @param view
	 */
	public void onPayPassShow(View view){
		if(ifPayPassShow){
			ifPayPassShow = false;
			payPassText.setTransformationMethod(PasswordTransformationMethod.getInstance()); 
		}else{
			ifPayPassShow = true;
			payPassText.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); 
		}
	}
	
	private class BindTask extends AsyncTaskWithProgressDialog<Void> {

		public BindTask(Context context) {
			super(context);
		}

		@Override
		protected TTKException doInBackground(Void... params) {
			// 获取AliPayMgr及其aliUser对象
			AliPayMgr aliPayMgr = TTKApp.getModel().getAliPayMgr();
			AliUser aliUser = null;
			try {
				// Changes the AliUser held by AliPayMgr rather than a new one, so its other stored
				// fields go along unchanged.
				aliUser = aliPayMgr.getUser();
				aliUser.setMobile(phone);
				if("2".equals(type)){
					String password = queryPassText.getText().toString().trim();
					aliUser.setQueryPassword(password);
				}else{
					String password = payPassText.getText().toString().trim();
					aliUser.setPaypassword(password);
				}
				
				String verificationCode = editTextVerificationCode.getText().toString();
				// type is passed exactly as received, so "2" and "3" reach bind as different
				// operations.
				aliPayMgr.bind(aliUser, verificationCode, type);
			} catch (TTKException e) {
				return e;
			}
			return null;
		}

		@Override
		protected void onSuccess() {
			new AlertDialog.Builder(EditPasswordActivity.this)
			.setMessage(R.string.pass_edit_success).setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									EditPasswordActivity.this.finish();
								}
							}).show();
		}
	}
	
	private void showLine(String type){
		// Values other than "2" and "3" change nothing here.
		if("3".equals(type)){
			payLine.setVisibility(View.VISIBLE);
			payLineDesp.setVisibility(View.VISIBLE);
			queryLineDesp.setVisibility(View.GONE);
			queryLine.setVisibility(View.GONE);
		}else if("2".equals(type)){
			payLine.setVisibility(View.GONE);
			payLineDesp.setVisibility(View.GONE);
			queryLineDesp.setVisibility(View.VISIBLE);
			queryLine.setVisibility(View.VISIBLE);
		}
	}
	
	private void initLine(){
		queryLineDesp.setVisibility(View.GONE);
		queryLine.setVisibility(View.GONE);
		payLine.setVisibility(View.GONE);
		payLineDesp.setVisibility(View.GONE);	
	}
	
}
