/*
 * Registration screen built on VerifyCodeActivity, which supplies the phone field, the
 * verification code field, the code button and getPhone. onRegister validates the form and runs
 * RegisterTask, which sends a new User with the verification code to UserMgr.register. Known
 * "already registered" errors appear in inline warnings under the phone or site code; other errors
 * appear as toasts. On success the screen speaks a prompt and finishes.
 */
package com.norbeto.ttk.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norbeto.ttk.R;
import com.norbeto.ttk.TTKApp;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.user.User;
import com.norbeto.ttk.model.user.UserMgr;
import com.norbeto.ttk.model.utils.Utility;

public class RegisterActivity extends VerifyCodeActivity {

	private EditText editTextSiteCode;
	private EditText editTextEmpcode;
	private EditText editTextPassword;
	private TextView tvReSiteCOdeWarn,tvRePhotoWarn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);

		// These fields are inherited from VerifyCodeActivity and must be assigned here, after the
		// layout is set.
		editTextPhoneNumber = (EditText) findViewById(R.id.editTextPhoneNumber);
		editTextVerificationCode = (EditText) findViewById(R.id.editTextVerificationCode);
		editTextSiteCode = (EditText) findViewById(R.id.editTextSiteCode);
		editTextEmpcode = (EditText) findViewById(R.id.editTextEmpcode);
		editTextPassword = (EditText) findViewById(R.id.editTextPassword);
		buttonGetVerificationCode = (Button) findViewById(R.id.buttonGetVerificationCode);
		tvRePhotoWarn = (TextView) findViewById(R.id.tv_RePhotoWarn);
		tvReSiteCOdeWarn = (TextView) findViewById(R.id.tv_ReSiteCOdeWarn);

		// The phone field is prefilled with the number Utility reports for the device.
		editTextPhoneNumber.setText(Utility.getPhoneNumber());
	}

	public void onRegister(View view) {

		// validPhone runs before the && so its error shows even when validInput fails. The
		// password is not checked here.
		boolean isValidPhone = validPhone();
		if (validInput(editTextVerificationCode, editTextSiteCode,
				editTextEmpcode) && isValidPhone)
			new RegisterTask(this).execute(new Void[] { null });
	}

	private class RegisterTask extends AsyncTaskWithProgressDialog<Void> {
		public RegisterTask(Context context) {
			super(context);
		}

		@Override
		protected TTKException doInBackground(Void... params) {
			UserMgr userMgr = TTKApp.getModel().getUserMgr();
			try {
				User user = new User();
				user.setPhone(getPhone());
				user.setSiteCode(editTextSiteCode.getText().toString());
				user.setEmpCode(editTextEmpcode.getText().toString());
				user.setPassword(editTextPassword.getText().toString());
				userMgr.register(user, editTextVerificationCode.getText()
						.toString());
			} catch (TTKException e) {
				return e;
			}
			return null;
		}

		@Override
		protected void onError(TTKException error) {
			// Phone-already-registered messages go to the phone warning,
			// employee-already-registered to the site code warning; an empty message shows
			// nothing.
			if (!TextUtils.isEmpty(error.getLocalizedMessage())) {
				if (error.getLocalizedMessage().contains("该号码已注册")
						|| error.getLocalizedMessage().contains("此手机已经注册")) {
					tvRePhotoWarn.setVisibility(View.VISIBLE);
					tvRePhotoWarn.setText(error.getLocalizedMessage());
				} else if (error.getLocalizedMessage().contains("此员工已经注册")) {
					tvReSiteCOdeWarn.setVisibility(View.VISIBLE);
					tvReSiteCOdeWarn.setText(error.getLocalizedMessage());
				} else {
					
					Toast.makeText(RegisterActivity.this,
							error.getLocalizedMessage(), Toast.LENGTH_LONG)
							.show();
				}
			}
		}

		@Override
		protected void onSuccess() {
			speak("注册成功");
			Toast.makeText(RegisterActivity.this,
					R.string.checkVerificationCodeSuccess, Toast.LENGTH_LONG)
					.show();
			// Finishing returns to the screen that opened registration, such as LoginActivity.
			finish();
		}
	}

}
