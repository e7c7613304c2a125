/*
 * Confirmation screen after a withdrawal: it shows the amount from the passed entry and the masked
 * account with the real name. Up navigation is hidden and the back key is swallowed, so the only
 * way out is onNext. onNext starts WalletActivity with ifShowDialog false and
 * FLAG_ACTIVITY_CLEAR_TOP, then finishes, so the wallet re-queries without the password dialog.
 */
package com.norbeto.ttk.view.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.norbeto.ttk.R;
import com.norbeto.ttk.TTKApp;
import com.norbeto.ttk.model.alipay.AliPayMgr;
import com.norbeto.ttk.model.alipay.AliUser;
import com.norbeto.ttk.model.alipay.AlipayBalanceEntity;
import com.norbeto.ttk.view.BaseActivity;

public class WithdrawSecondActivity extends BaseActivity {
	private AliPayMgr aliUserMgr;
	private AliUser aliUser;
	TextView alipayAccount;
	TextView withdrawAccount;
	private Context context;
	AlipayBalanceEntity entity;
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.withdraw_second_activity);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		// The account text goes into the view with id realName, written as the masked account
		// followed by the real name in parentheses.
		alipayAccount = (TextView) findViewById(R.id.realName);
		withdrawAccount = (TextView) findViewById(R.id.withdrawAccount);
		
		aliUserMgr = TTKApp.getModel().getAliPayMgr();
		if (aliUserMgr != null) {
			aliUser = aliUserMgr.getUser();
		}
		
		intent = getIntent();
		entity = (AlipayBalanceEntity) intent.getSerializableExtra("alipayBalanceEntity");
		if (entity != null) {// 显示真实数据。
			withdrawAccount.setText(entity.getWithdrawAccount());

			// Expects aliUser to be non-null whenever an entry was passed.
			final String alipayAcccount = aliUser.getPayaccount();// 先判断是不是已经绑定了钱包账号
			if (!TextUtils.isEmpty(alipayAcccount)) {
				alipayAccount.setText(hideAlipayAccount(alipayAcccount) + "(" + aliUser.getRealname() + ")");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 关闭提现页面，进入钱包页面
	 */
	public void onNext(View v) {
		Intent newIntent = new Intent();
		// False makes the wallet run its balance query directly, without asking for the query
		// password.
		newIntent.putExtra("ifShowDialog", false);
		newIntent.setClass(context, WalletActivity.class);
		newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(newIntent);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// 屏蔽返回键
		return keyCode == KeyEvent.KEYCODE_BACK ? true : super.onKeyDown(
				keyCode, event);
	}

}
