/*
 * Screen logic for entering a phone number and requesting an SMS verification code, with a
 * cooldown between requests. A request validates the number, runs a background task against the
 * user manager, saves the next allowed request time in the "Register" preferences and starts a
 * Handler loop that counts down on the button. The loop and the button state both read
 * nextGetVerificationCodeTime, which is reloaded on resume and reset when the request fails. The
 * protected view fields are not assigned in this class.
 */
package com.norbeto.ttk.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norbeto.ttk.R;
import com.norbeto.ttk.TTKApp;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.user.UserMgr;

public class VerifyCodeActivity extends BaseActivity {
	private static final int WHAT = 0;
	protected EditText editTextPhoneNumber;
	protected EditText editTextVerificationCode;
	protected Button buttonGetVerificationCode;
	protected TextView tvMsg;

	private Handler hander;

	private long nextGetVerificationCodeTime = 0L;
	/**
	 * 180 000 ms, so a request at time T blocks the next one until T + 180 s.
	 */
	private static final long Period = 180 * 1000;// 两次请求验证码的间隔

	public static final String Phone_Prefix = "+86";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		hander = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Ticks every 200 ms while the deadline is ahead; with 4 500 ms left it shows 4500
				// / 1000 = 4 in parentheses. Once the deadline passes, it restores the button and
				// stops re-posting.
				long remainTime = nextGetVerificationCodeTime - System.currentTimeMillis();
				if (remainTime < 0) {
					buttonGetVerificationCode.setEnabled(true);
					buttonGetVerificationCode.setText(R.string.demandVerificationCode);
					buttonGetVerificationCode.setTextColor(getResources().getColor(R.color.mainBackground));
				} else {
					int second = ((int) remainTime) / 1000;
					String text = getString(R.string.demandVerificationCode) + "(" + second + ")";
					buttonGetVerificationCode.setText(text);
					hander.sendEmptyMessageDelayed(WHAT, 200);
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences sp = getSharedPreferences();
		// The deadline is persisted, so reopening the screen within the cooldown resumes the
		// countdown; 0 means none is stored.
		nextGetVerificationCodeTime = sp.getLong("nextGetVerificationCodeTime", 0);
		if (nextGetVerificationCodeTime - System.currentTimeMillis() > 0) {
			startHanders();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the 200 ms loop while the screen is not in the foreground; onResume restarts it if
		// time remains.
		hander.removeMessages(WHAT);
	}

	/**
	 * 获取去掉+86前缀的手机号码
	 */
	public String getPhone() {
		String phone = editTextPhoneNumber.getText().toString();
		// Only a leading +86 is removed, so "+8613800000000" becomes "13800000000", which then
		// passes the 11-digit check in validPhone.
		if (phone.startsWith(Phone_Prefix)) {
			phone = phone.substring(Phone_Prefix.length());
		}
		return phone;
	}

	protected boolean validPhone() {
		if (!getPhone().matches("^\\d{11}$")) {
			if (editTextPhoneNumber != null) {
				editTextPhoneNumber.setError("11位数字");
			}
			return false;
		}
		if (editTextPhoneNumber != null) {
			editTextPhoneNumber.setError(null);
		}
		return true;
	}

	public void onDemandVerificationCode(View view) {
		if (validPhone()) {
			requestVerificationCode();
		}
	}

	public void requestVerificationCode() {
		new DemandVerificationCodeTask(this).execute((Void) null);
		// The cooldown starts when the request is sent, not when it succeeds; onError clears the
		// in-memory deadline.
		nextGetVerificationCodeTime = System.currentTimeMillis() + Period;

		SharedPreferences sp = getSharedPreferences();
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("nextGetVerificationCodeTime", nextGetVerificationCodeTime);
		editor.commit();

		startHanders();
	}

	private SharedPreferences getSharedPreferences() {
		return getSharedPreferences("Register", Context.MODE_PRIVATE);
	}

	private void startHanders() {
		buttonGetVerificationCode.setEnabled(false);
		buttonGetVerificationCode.setTextColor(getResources().getColor(R.color.disable));
		hander.sendEmptyMessageDelayed(WHAT, 200);
	}

	private class DemandVerificationCodeTask extends AsyncTaskWithProgressDialog<Void> {

		public DemandVerificationCodeTask(Context context) {
			super(context);
		}

		@Override
		protected TTKException doInBackground(Void... params) {
			UserMgr userMgr = TTKApp.getModel().getUserMgr();
			try {
				userMgr.getVerifyCodeRequest(getPhone());
			} catch (TTKException e) {
				return e;
			}
			return null;
		}

		@Override
		protected void onSuccess() {
			if (tvMsg != null) {
				tvMsg.setText("已发送一条验证短信到" + getPhone() + "的手机上");
			}
			Toast.makeText(VerifyCodeActivity.this, R.string.demandVerificationCodeSuccess, Toast.LENGTH_LONG).show();
		}

		@Override
		protected void onError(TTKException error) {
			super.onError(error);
			// With the deadline at 0, the handler's next tick sees a negative remaining time and
			// re-enables the button.
			nextGetVerificationCodeTime = 0;
		}
	}

}
