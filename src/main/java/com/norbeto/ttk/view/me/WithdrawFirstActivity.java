/*
 * First withdrawal step: it takes the balance entry sent by the wallet screen, shows the masked
 * Alipay account and real name, and lets the user choose between pai fee and yun fee. The chosen
 * fee's amount is the cap on the sum entered. onNext checks the amount against that cap, then asks
 * for a pay password. On confirm it stores the password on the shared user and runs a background
 * withdrawal with the amount and fee type. Every successful call records the current time as the
 * last withdrawal time, which the wallet's five-minute cooldown reads; only result code "0" then
 * opens the second step, and any other result closes the screen.
 */
package com.norbeto.ttk.view.me;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.andreabaccega.widget.FormEditText;
import com.norbeto.ttk.R;
import com.norbeto.ttk.TTKApp;
import com.norbeto.ttk.TtkSharedPrefrence;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.alipay.AliPayMgr;
import com.norbeto.ttk.model.alipay.AliUser;
import com.norbeto.ttk.model.alipay.AlipayBalanceEntity;
import com.norbeto.ttk.network.Response;
import com.norbeto.ttk.view.AsyncTaskWithProgressDialog;
import com.norbeto.ttk.view.BaseActivity;

public class WithdrawFirstActivity extends BaseActivity {
	private AliPayMgr aliUserMgr;
	private AliUser aliUser;
	TextView realName;
	TextView alipayAccount;
	private FormEditText withdrawAccount;
	private RadioGroup rgtxType;
	private RadioButton rbPaiMoney;
	private RadioButton rbyunMoney;
	Context context;
	AlipayBalanceEntity entity;
	// 默认派费
	private String feetype = "派费";
	
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdraw_first_activity);
		context = this;

		//性质选择
		rgtxType = (RadioGroup) findViewById(R.id.rg_txType);
		rbPaiMoney = (RadioButton) findViewById(R.id.rb_paiMoney);
		rbyunMoney = (RadioButton) findViewById(R.id.rb_yunMoney);
		
		alipayAccount = (TextView) findViewById(R.id.alipayAccount);
		realName = (TextView) findViewById(R.id.realName);
		withdrawAccount = (FormEditText) findViewById(R.id.withdrawAccount);
		//默认派费
		rgtxType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.rb_paiMoney){
					feetype = "派费";
					// entity is only set in onResume and may be absent, so the hint is updated
					// only when it is present.
					if (entity != null) {
						withdrawAccount.setHint("最大取现金额"+ entity.getPaiMoney() + "元");
					}
				}else{
					feetype = "运费";
					if (entity != null) {
						withdrawAccount.setHint("最大取现金额"+ entity.getYunMoney() + "元");
					}
				}
			}
		});
		
		aliUserMgr = TTKApp.getModel().getAliPayMgr();
		if (aliUserMgr != null) {
			aliUser = aliUserMgr.getUser();
		}
	}

	@Override
	protected void onResume() { 
		super.onResume();
		intent = getIntent();
		entity = (AlipayBalanceEntity) intent.getSerializableExtra("alipayBalanceEntity");
		
		if (entity != null) {
			final String alipayAcccount = aliUser.getPayaccount();//先判断是不是已经绑定了钱包账号
			if (!TextUtils.isEmpty(alipayAcccount)) {
				alipayAccount.setText(hideAlipayAccount(alipayAcccount));
				realName.setText(aliUser.getRealname());
				//处理派费运费的可取金额
				rbPaiMoney.setText("派费"+ entity.getPaiMoney());
				rbyunMoney.setText("运费"+ entity.getYunMoney());
				withdrawAccount.setHint("最大取现金额"+ entity.getPaiMoney() + "元");
				String availableBalance = entity.getAvailableBalance();
			}
		}

	}

	/**
	 * Checks run in this order: a missing entry shows a dialog that closes the screen, then form
	 * validation, then the amount limit, and only after all of them the password dialog.
	 */
	public void onNext(View v) {
		if (entity == null) {
			new AlertDialog.Builder(this)
					.setMessage(R.string.nextstep_error)
					.setPositiveButton(R.string.button_ok,new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int whichButton) {
									finish();
								}
							}).show();
		} else if(!validInput(withdrawAccount)){
			return;
		}else {
			String withAccount = withdrawAccount.getText().toString().trim(); // 用它来做进一步的判断了
			// The amount is stored on the entry before the limit check, so the entry passed to the
			// next step carries it.
			entity.setWithdrawAccount(withAccount);
			double money = Double.valueOf(withAccount);
			double limitMoney = 0.0;
			// The cap comes from the checked radio id. For example, with a cap of "50.00",
			// entering "50" passes, while "0" or "50.01" shows the error toast.
			if(rgtxType.getCheckedRadioButtonId() == R.id.rb_paiMoney){
				limitMoney = Double.valueOf(entity.getPaiMoney());
			}else{
				limitMoney = Double.valueOf(entity.getYunMoney());
			}
			 if(!(money>0&&money<=Double.valueOf(limitMoney))){
			 Toast.makeText(this, R.string.availableMoneyError,
			 Toast.LENGTH_SHORT).show();
			return;
			 }
			showPassDialog();
		}
	}
	
	/**
	 * 进入下一页
	 */
	public void goNextActivity(){
		Intent intent = new Intent();
		intent.setClass(WithdrawFirstActivity.this,
				WithdrawSecondActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("alipayBalanceEntity", entity);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}
	
	/**
	 * 提现输入密码对话框
	 */
	private void showPassDialog() {
		// Pay-password dialog. Its forgot row opens EditPasswordActivity with type "3", and its
		// cancel button only dismisses it.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.input_paypass);
		LinearLayout linearLayoutPage = new LinearLayout(context);
		LayoutParams linearParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		linearLayoutPage.setOrientation(LinearLayout.VERTICAL);
		final EditText input = new EditText(context);
		input.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		linearLayoutPage.addView(input);
		builder.setView(linearLayoutPage);
		
		LinearLayout linearLayout = new LinearLayout(context);
		TextView tv = new TextView(context);
		tv.setText(R.string.forget_pass);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(params);
		builder.setCancelable(false);
		linearLayout.addView(tv);
		linearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,EditPasswordActivity.class);
				intent.putExtra("type", "3");
				context.startActivity(intent);
			}
		});
		
		linearLayoutPage.addView(linearLayout);

		builder.setPositiveButton(R.string.button_ok,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String payPwd = input.getText().toString();
				if (aliUser == null) {
					Toast.makeText(context, R.string.without_alipay,Toast.LENGTH_LONG).show();
				} else {
					// A badly formed password opens the retry dialog, which reopens this dialog.
					if (checkPassword(payPwd)) {
						aliUser.setPaypassword(payPwd);
						try {
							// If setUser throws, the exception is printed and no withdrawal task
							// starts.
							TTKApp.getModel().getAliPayMgr().setUser(aliUser);
							new GetAliMoneyTask(context).execute();
						} catch (TTKException e) {
							e.printStackTrace();
						}
					} else {
						showRePwdDialog();
					}
				}
			}
		});
		builder.setNegativeButton(R.string.button_cancel, null);
		builder.show();
	}

	/**
	 * Exactly six letters or digits, and neither all digits nor all letters. For example, "abc123"
	 * passes, while "123456" and "abcdef" fail.
	 */
	public boolean checkPassword(String pass) {
		boolean isOk = false;
		if (!TextUtils.isEmpty(pass)) {
			isOk = pass.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6}$");
		}
		return isOk;
	}
	
	public class GetAliMoneyTask extends
	AsyncTaskWithProgressDialog<Void> {
		Response response;

		public GetAliMoneyTask(Context context) {
			super(context);
		}

		@Override
		protected TTKException doInBackground(Void... params) {
			try {
				// The request is sent only when the manager, the entry and the user are all
				// present; otherwise response stays null.
				if (aliUserMgr != null && entity != null&& aliUser != null) {
					response = aliUserMgr.withdrawMoney(aliUser,entity.getWithdrawAccount(),feetype);
				}
				return null;
			} catch (TTKException e) {
				speak("提现错误");
				return e;
			}
		}
		
		@Override
		protected void onError(TTKException error) {
			if(!TextUtils.isEmpty(error.getLocalizedMessage())){
				if(error.getLocalizedMessage().contains("安全验证失败")){
					showRePwdDialog();
				}else{
					Toast.makeText(context, error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		protected void onSuccess() {
			// Recorded before the result code is checked, so the wallet's cooldown starts even
			// when the code is not "0".
			TtkSharedPrefrence.getInstance().setTiXianTime(System.currentTimeMillis());
			/*********record the tixian time  在成功被记录，则跳转到提现成功界面*********/
			String resultCode = response.getResultcode();
			// Only a result code of "0" goes on to the next screen.
			if(TextUtils.isEmpty(resultCode)||!"0".equals(resultCode)){
				finish();
				return;
			}
			goNextActivity();
			
		}
	}
	
	//错误密码重复输入框
	private void showRePwdDialog(){
		// "Retry" reopens the pay-password dialog; "Cancel" just dismisses it and leaves the user
		// on this form.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(false);
		builder.setTitle("支付密码输入错误")
		.setPositiveButton("重试", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				showPassDialog();
			}
		}).setNegativeButton("取消", null).show();
	}

}
