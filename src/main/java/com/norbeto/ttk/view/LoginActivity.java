/*
 * Login screen that collects the site code, phone and password, runs the login through UserMgr on
 * a background task and opens MainActivity on success. UserMgr supplies the remembered phone and
 * site code to prefill the form in onCreate and onResume. The static quit helper brings this
 * activity back to the top with a flag; onNewIntent reads that flag to log out of CNSDK and
 * finish. When the login error says the account may only log in on its registered phone, a dialog
 * offers to save the entered credentials and continue in StartCheckActivity.
 */
package com.norbeto.ttk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import milavan.cpsdk.CNSDK;

import com.norbeto.ttk.R;
import com.norbeto.ttk.TTKApp;
import com.norbeto.ttk.TtkSharedPrefrence;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.user.UserMgr;
import com.norbeto.ttk.model.user.login.StartCheckActivity;
import com.norbeto.ttk.model.utils.Utility;
import com.norbeto.ttk.view.main.MainActivity;
import com.norbeto.ttk.view.me.PersonalActivity;

public class LoginActivity extends BaseActivity {
	private static final String KEY_QUIT = "QUIT";

	private EditText editTextPhoneNumber;
	private EditText editTextPassword;
	private EditText editTextSiteCode;
	private com.norbeto.ttk.TTKApp app;

	private UserMgr userMgr;
	private String siteCode;
	private String phone;
	private String loginPwd;

	/**
	 * SINGLE_TOP plus CLEAR_TOP removes every activity above an existing LoginActivity and
	 * delivers this intent to onNewIntent instead of making a new instance, so the QUIT extra is
	 * handled there.
	 */
	public static void quit(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(KEY_QUIT, true);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().hide();
		// UserMgr must be fetched before the phone field is filled from it below.
		userMgr = TTKApp.getModel().getUserMgr();
		setContentView(R.layout.login_activity);
		
		app = (TTKApp) getApplication();

		editTextPhoneNumber = (EditText) findViewById(R.id.editTextPhoneNumber);
		editTextPassword = (EditText) findViewById(R.id.editTextPassword);
		editTextSiteCode = (EditText) findViewById(R.id.siteCode);
		TextView textViewIMEI = (TextView) findViewById(R.id.textViewIMEI);
		TextView textViewVersion = (TextView) findViewById(R.id.textViewVersion);
		TextView textViewRegister = (TextView) findViewById(R.id.textViewRegister);

		editTextPhoneNumber.setText(userMgr.getPhone());

		textViewRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onRegister();
			}
		});
		// If the IMEI cannot be read, the exception is swallowed and the label keeps its layout
		// text.
		try {
			textViewIMEI.setText(Utility.getIMIE());
		} catch (TTKException e) {
		}
		textViewVersion.setText(Utility.getVersion());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The upgrade manager is reset whenever this screen is destroyed, including after quit
		// finishes it.
		TTKApp.getModel().getUpgradeMgr().reset();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = getIntent();
		// An "editPhone" extra that is not empty takes priority over the stored phone; otherwise
		// the phone is refilled from UserMgr on every resume.
		if (intent != null
				&& !TextUtils
						.isEmpty(intent.getStringExtra("editPhone")))
			editTextPhoneNumber.setText(intent
					.getStringExtra("editPhone"));
		else
			editTextPhoneNumber.setText(userMgr.getPhone());

		// Site code is only prefilled when a user is already known; otherwise whatever is in the
		// field stays.
		if (userMgr.getUser() != null)
			editTextSiteCode.setText(userMgr.getUser()
					.getSiteCode());

		editTextPassword.requestFocus();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The password is cleared on every new intent, so a screen brought back to the top never
		// shows the old password.
		editTextPassword.setText("");
		// When quit is true, the SDK session is logged out before this last activity finishes.
		boolean quit = intent.getBooleanExtra(KEY_QUIT, false);
		if (quit) {
			CNSDK.instance().logout();
			finish();
		}
	}

	private void startMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Opens PersonalActivity when UserMgr has a non-empty phone; a null UserMgr or an empty phone
	 * goes to registration instead.
	 */
	private void checkIsRegistered() {
		if (userMgr != null) {
			String userName = userMgr.getPhone();
			if (!TextUtils.isEmpty(userName)) {
				Intent intent = new Intent(this, PersonalActivity.class);
				startActivity(intent);
			} else {
				onRegister();
			}
		} else {
			onRegister();
		}
	}

	public void onRegister() {
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivity(intent);
	}

	public void onLogin(View view) {
		// Only the site code and password fields are checked here; an empty phone still reaches
		// the login call.
		if (validInput(editTextSiteCode, editTextPassword)) {
			new LoginTask(this).execute(new Void[] { null });
		}
	}

	private class LoginTask extends AsyncTaskWithProgressDialog<Void> {
		public LoginTask(Context context) {
			super(context);
		}

		@Override
		protected TTKException doInBackground(Void... params) {
			try {
				// The values are kept in fields so showErrorIMEIDialog can save exactly what this
				// attempt sent.
				siteCode = editTextSiteCode.getText().toString().trim();
				phone = editTextPhoneNumber.getText().toString();
				loginPwd = editTextPassword.getText().toString();
				userMgr.login(siteCode, phone, loginPwd);
			} catch (TTKException e) {
				// A spoken failure prompt plays before the exception is handed back to onError.
				speak("登录失败");
				return e;
			}
			return null;
		}

		@Override
		protected void onError(TTKException error) {

			// An error with an empty message shows nothing at all.
			if (!TextUtils.isEmpty(error.getLocalizedMessage())) {
				// This server message means the account may only log in on the phone it was
				// registered on, which switches to the confirmation dialog instead of a toast.
				if (error.getLocalizedMessage().contains("只能在注册所在的手机上登录")) {
					showErrorIMEIDialog();
				} else {
					Toast.makeText(LoginActivity.this,
							error.getLocalizedMessage(), Toast.LENGTH_LONG)
							.show();
				}
			}

		}

		@Override
		protected void onSuccess() {
			editTextPassword.setText("");
			// 登陆成功后清除
			app.setInitGuoG(false);
			startMainActivity();
		}

	}

	/**
	 * The confirm button stores the site code, phone and password captured by the last LoginTask,
	 * then starts StartCheckActivity; cancel only closes the dialog.
	 */
	public void showErrorIMEIDialog() {
		new AlertDialog.Builder(this)
				.setMessage("当前登录手机与上一次登录不一致,是否要在本机登录？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								TtkSharedPrefrence.getInstance().setSiteCode(
										siteCode);
								TtkSharedPrefrence.getInstance().setPhone(
										phone);
								TtkSharedPrefrence.getInstance().seteLoginPwd(
										loginPwd);
								Intent intent = new Intent(LoginActivity.this,
										StartCheckActivity.class);
								startActivity(intent);
							}
						}).setNegativeButton("取消", null).show();
	}
}
