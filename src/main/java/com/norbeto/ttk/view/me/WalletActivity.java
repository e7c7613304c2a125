/*
 * Shows the courier's Alipay wallet balances and is the entry point for withdrawing. On each
 * resume it reads the user from the app model and checks that a payout account is bound. It then
 * either asks for a six-digit query password or uses the one stored in preferences, and runs a
 * background query; the first balance entry returned fills the balance, daily, available, pai-fee
 * and yun-fee views. That entry is kept in `entity` and passed by onWithdraw to the first
 * withdrawal screen, but only after a five-minute cooldown since the last recorded withdrawal.
 * `ifShowDialog`, taken from the launching intent and cleared in onRestart, decides whether the
 * password dialog is shown when the query switch is on.
 */
package com.norbeto.ttk.view.me;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.norbeto.ttk.R;
import com.norbeto.ttk.TTKApp;
import com.norbeto.ttk.TtkSharedPrefrence;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.alipay.AliPayMgr;
import com.norbeto.ttk.model.alipay.AliUser;
import com.norbeto.ttk.model.alipay.AlipayBalanceEntity;
import com.norbeto.ttk.model.alipay.QueryMoneyResponse;
import com.norbeto.ttk.model.utils.UtilsNumber;
import com.norbeto.ttk.view.AsyncTaskWithProgressDialog;
import com.norbeto.ttk.view.BaseActivity;

import java.util.List;

public class WalletActivity extends BaseActivity {
	private TextView balance;
	private TextView dayMoney;
	private TextView availableMoney;
	private AliPayMgr aliPayMgr;
	/**
	 * Latest balance entry from a successful query, or null until one succeeds; onWithdraw reads
	 * it and sends it on to the withdrawal screen.
	 */
	AlipayBalanceEntity entity;

	private AliUser user;
	ImageButton imageButton;
	private Context context;
	/**
	 * Starts true; the launching intent can turn it off, and onRestart turns it off, so coming
	 * back to this screen re-queries without asking for the password again.
	 */
	boolean ifShowDialog=true;

	// 搞定派货的实付钱
	private TextView tvPaiMoney;
	private TextView tvYunMoney;
	
	/**
	 * Overload of the framework name that takes a Context; it checks the bound account before any
	 * query. It expects `user` to be non-null, which onResume makes sure of before calling. With
	 * no account, the dialog offers to edit it; choosing cancel still goes on to dealWalletSwitch.
	 */
	public void startActivity(final Context context) {
		this.context = context;

		final String payaccount = user.getPayaccount();
		if (TextUtils.isEmpty(payaccount)) {// 先判断是不是已经绑定了钱包账号

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("您没有提交支付宝账号");
			builder.setPositiveButton("去编辑", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					Intent intent = new Intent(context,AlipayActivity.class);
					context.startActivity(intent);
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dealWalletSwitch();
				}
			});
			// Not cancelable, so the dialog can only be left through one of its two buttons.
			builder.setCancelable(false);
			builder.show();
		} else {
			dealWalletSwitch();
		}
	}

	/**
	 * 钱包查询密码输入对话框
	 */
	private void showPassDialog() {
		// Builds a dialog with a masked text field and a "forgot password" row. Tapping that row
		// opens EditPasswordActivity with type "2", while the withdrawal password dialog uses "3".
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("请输入钱包查询密码");
		LinearLayout linearLayoutPage = new LinearLayout(context);
		LayoutParams linearParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		linearLayoutPage.setOrientation(LinearLayout.VERTICAL);
		final EditText input = new EditText(context);
		input.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		linearLayoutPage.addView(input);
		builder.setCancelable(false);
		builder.setView(linearLayoutPage);

		LinearLayout linearLayout = new LinearLayout(context);

		TextView tv = new TextView(context);
		tv.setText(R.string.forget_pass);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(params);
		linearLayout.addView(tv);
		linearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,	EditPasswordActivity.class);
				intent.putExtra("type", "2");
				context.startActivity(intent);
			}
		});
		linearLayoutPage.addView(linearLayout);

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String password = input.getText().toString();
				if (user != null) {
					// Only a six-digit entry is stored on the manager's user and used for the
					// query, e.g. "123456"; "12345a" shows an error toast and closes this screen.
					if (checkPassword(password)) {
						aliPayMgr=TTKApp.getModel().getAliPayMgr();
						if(aliPayMgr!=null){
							aliPayMgr.getUser().setQueryPassword(password);
						}
						new GetAliMoneyTask(context).execute();
					} else {
						Toast.makeText(context, "密码错误", Toast.LENGTH_LONG).show();
						finish();
					}

				} else {
					Toast.makeText(context, "您可能未设置支付宝账号!",Toast.LENGTH_LONG).show();
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling the password prompt closes the wallet screen.
				finish();
			}
		});
		builder.show();

	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_activity);
		context = this;
		Intent intent = getIntent();
		if(intent!=null){
			// Defaults to true when the extra is missing.
			ifShowDialog=intent.getBooleanExtra("ifShowDialog", true);
		}
		
		
		balance = (TextView) findViewById(R.id.balance);
		dayMoney = (TextView) findViewById(R.id.dayMoney);
		availableMoney = (TextView) findViewById(R.id.withdrawMoney);

		// 分别显示基本运费和派费
		tvPaiMoney = (TextView) findViewById(R.id.tv_paiMoney);
		tvYunMoney = (TextView) findViewById(R.id.tv_yunMoney);

		imageButton = (ImageButton) findViewById(R.id.imageButton);

		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDetail();
			}
		});

		

	}

	@Override
	protected void onResume() {
		super.onResume();
		aliPayMgr=TTKApp.getModel().getAliPayMgr();
		if(aliPayMgr!=null){
			user=aliPayMgr.getUser();
		}
		if(user==null){
			Toast.makeText(context, R.string.without_alipay,Toast.LENGTH_LONG).show();
			return;
		}
		// Calls the Context overload above, not the framework's startActivity.
		startActivity(context);

	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart runs before onResume when a stopped activity comes back, so the onResume that
		// follows queries without the password dialog.
		ifShowDialog=false;
	}
	
	/********************* Menu *********************************/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.wallet, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.menu_wallet_detail:
			onDetail();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * True only for exactly six ASCII digits; null or empty input gives false.
	 */
	public boolean checkPassword(String pass) {
		boolean isOk = false;
		if (!TextUtils.isEmpty(pass)) {
			isOk = pass.matches("^[0-9]{6}$");
		}
		return isOk;
	}

	public void onWithdraw(View v) {
		// Whole minutes since the stored withdrawal time, by integer division. For example,
		// 299,999 ms gives 4, which is blocked, and 300,000 ms gives 5, which is allowed.
		long tiXianTime = System.currentTimeMillis()- TtkSharedPrefrence.getInstance().getTiXianTime();	
		long value = tiXianTime / (1000 * 60);
		if(value<5){
			Toast.makeText(context, R.string.tixian_moneyError,Toast.LENGTH_LONG).show();
		}else if(entity!=null){
			String availableBalance = entity.getAvailableBalance();
			if(!TextUtils.isEmpty(availableBalance)){
				double money = Double.valueOf(availableBalance);
				if(money<=0){
					Toast.makeText(context, R.string.availableMoneyError,Toast.LENGTH_LONG).show();
				}else{
					Intent intent = new Intent();
					intent.setClass(context, WithdrawFirstActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("alipayBalanceEntity", entity);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * A query password already stored on the user goes straight to the detail list; otherwise the
	 * password dialog asks for it first.
	 */
	public void onDetail() {
		if(aliPayMgr!=null&&aliPayMgr.getUser()!=null){
			String queryPass = aliPayMgr.getUser().getQueryPassword();
			if(!TextUtils.isEmpty(queryPass)){
				Intent intent = new Intent(context, AliDetailListActivity.class);
				context.startActivity(intent);
			}else{
				showPassDialog();
			}
		}else{
			Toast.makeText(context, R.string.without_alipay,Toast.LENGTH_LONG).show();	
		}
	}
	
	/**
	 * With the search switch on, the password dialog is required unless ifShowDialog is false.
	 * With it off, the password saved in preferences is copied onto the user and the query runs at
	 * once.
	 */
	private void dealWalletSwitch(){
		if (TtkSharedPrefrence.getInstance().getWalletSearchSwitch()) {
			if(ifShowDialog){
				showPassDialog();
			}else{
				new GetAliMoneyTask(context).execute();
			}
		} else {
			aliPayMgr=TTKApp.getModel().getAliPayMgr();
			if(aliPayMgr!=null){
				if(aliPayMgr!=null){
					user=aliPayMgr.getUser();
					aliPayMgr.getUser().setQueryPassword(TtkSharedPrefrence.getInstance().getWalletSearchPwd());
				}
			}
			new GetAliMoneyTask(context).execute();
		}
	}

	/**
	 * doInBackground returns null on success or the caught exception on failure; on failure it
	 * also speaks a message and closes the screen.
	 */
	private class GetAliMoneyTask extends
			AsyncTaskWithProgressDialog<Void> {
		QueryMoneyResponse response;

		public GetAliMoneyTask(Context context) {
			super(context);
		}

		@Override
		protected TTKException doInBackground(Void... params) {
			try {
				if (user != null) {
					// If user is null, response stays null.
					response = aliPayMgr.queryMoney(user);
				}
				return null;
			} catch (TTKException e) {
				speak("查询失败");
				finish();
				return e;
			}
		}

		@Override
		protected void onSuccess() {
			try {
				// A TTKException from parsing is only printed, so the views keep their previous
				// text.
				response.parseData(context);
				List<AlipayBalanceEntity> entitList=	response.getContents();
				// An empty or null list leaves `entity` at its previous value.
				if(entitList!=null&&entitList.size()>0){
					entity=entitList.get(0);
				}
				if(entity!=null){
					String balanceValue = entity.getBalance();
					// Each amount is passed through UtilsNumber.numberToDecimal and prefixed with
					// the yuan sign.
					balance.setText("¥"+ UtilsNumber.numberToDecimal(balanceValue));
					dayMoney.setText("¥" + UtilsNumber.numberToDecimal(entity.getDayMoney()));
					availableMoney.setText("¥"+ UtilsNumber.numberToDecimal(entity.getAvailableBalance()));
					//搞定派货显示的时加派费和运费	
					tvPaiMoney.setText("派费 ¥" + UtilsNumber.numberToDecimal(entity.getPaiMoney()));
					tvYunMoney.setText("运费 ¥" + UtilsNumber.numberToDecimal(entity.getYunMoney()));
					
				}
			} catch (TTKException e) {
				e.printStackTrace();
			}
		}

	}
}
