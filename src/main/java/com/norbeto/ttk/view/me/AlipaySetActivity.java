/*
 * Settings screen for the Alipay wallet, where rows open the pay-password or query-password editor
 * or the system Bluetooth settings, and a toggle controls the stored wallet-search switch. Turning
 * the toggle on clears the stored search password and saves the switch as true at once. Turning it
 * off opens a password dialog. Only a six-digit password with a known Alipay user starts
 * GetAliMoneyTask, and a balance query that parses then stores the password and saves the switch
 * as false. A wrong password, a missing user, a cancel or a parse failure puts the toggle back to
 * the stored value.
 */
package com.norbeto.ttk.view.me;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.norbeto.ttk.R;
import com.norbeto.ttk.TTKApp;
import com.norbeto.ttk.TtkSharedPrefrence;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.alipay.AliPayMgr;
import com.norbeto.ttk.model.alipay.AliUser;
import com.norbeto.ttk.model.alipay.QueryMoneyResponse;
import com.norbeto.ttk.view.AsyncTaskWithProgressDialog;
import com.norbeto.ttk.view.BaseActivity;

public class AlipaySetActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private LinearLayout linear_editPayPassWord;
	private LinearLayout linear_editQueryPassWord;
	private LinearLayout linear_connectBlueTh;
	private ToggleButton walletSwitch;
	private Context context;
	private AliPayMgr aliPayMgr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alipay_set_activity);
		context = this;
		walletSwitch = (ToggleButton) findViewById(R.id.meSetting_wallet_togb);
		walletSwitch.setOnCheckedChangeListener(this);
		// The listener is attached first, so this call runs onCheckedChanged whenever it changes
		// the button's state. Restoring a stored true this way also clears the stored search
		// password.
		walletSwitch.setChecked(TtkSharedPrefrence.getInstance().getWalletSearchSwitch());
		
		/*
		 * 支付密码修改 查询密码修改 连接蓝牙
		 */
		linear_editPayPassWord = (LinearLayout) findViewById(R.id.linear_editPayPassWord);
		linear_editQueryPassWord = (LinearLayout) findViewById(R.id.linear_editQueryPassWord);
		linear_connectBlueTh = (LinearLayout) findViewById(R.id.linear_connectBlueTh);

		linear_editPayPassWord.setOnClickListener(this);
		linear_editQueryPassWord.setOnClickListener(this);
		linear_connectBlueTh.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.linear_editPayPassWord:
			intent.setClass(this, EditPasswordActivity.class);
			// EditPasswordActivity receives its type extra here: 3 for the pay-password row and 2
			// for the query-password row below.
			intent.putExtra("type", "3");
			startActivity(intent);
			break;
		case R.id.linear_editQueryPassWord:
			intent.setClass(this, EditPasswordActivity.class);
			intent.putExtra("type", "2");
			startActivity(intent);
			break;
		case R.id.linear_connectBlueTh:
			intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			// Switching on needs no password, so the stored search password is emptied and the
			// switch is saved as true immediately.
			TtkSharedPrefrence.getInstance().setWalletSearchPwd("");
			TtkSharedPrefrence.getInstance().setWalletSearchSwitch(true);
		}else{//显示密码对话框
		   // Switching off is not saved here. The preference changes only after the dialog's
		   // password is accepted and the balance response parses.
		   showPassDialog();
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The manager and user are reloaded on every resume, so an account set up elsewhere is
		// seen on return. When there is no manager, user keeps its previous value, which starts as
		// null.
		aliPayMgr = TTKApp.getModel().getAliPayMgr();
		if (aliPayMgr != null) {
			user = aliPayMgr.getUser();
		}
	}
	private AliUser user;
	private void showPassDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.input_search_pass);
        LinearLayout linearLayoutPage = new LinearLayout(context);
		LinearLayout.LayoutParams pageLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		linearLayoutPage.setOrientation(LinearLayout.VERTICAL);
		
		final EditText input = new EditText(context);
		input.setInputType(InputType.TYPE_CLASS_TEXT |InputType.TYPE_TEXT_VARIATION_PASSWORD);
		linearLayoutPage.addView(input);//添加密码框
		
		builder.setCancelable(false);
        builder.setView(linearLayoutPage);
        
        LinearLayout linearLayout = new LinearLayout(context);
        
        TextView textView = new TextView(context);
		textView.setText(R.string.forget_pass);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		textView.setLayoutParams(layoutParams);
		linearLayout.addView(textView);
		linearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AlipaySetActivity.this,
						EditPasswordActivity.class);
				intent.putExtra("type", "2");
				context.startActivity(intent);
			}
		});
		linearLayoutPage.addView(linearLayout);//添加忘记密码
        
		builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
	           @Override
	            public void onClick(DialogInterface dialog, int which) {
	        	   String pwd = input.getText().toString();
	        	   
	   				// Each rejection calls setChecked with the stored value. If that value is
	   				// true, onCheckedChanged(true) runs again, saving the switch as true and
	   				// clearing the search password.
	   				if (user == null) {
	   					walletSwitch.setChecked(TtkSharedPrefrence.getInstance().getWalletSearchSwitch());
	   					Toast.makeText(context, "您可能未设置支付宝账号!", Toast.LENGTH_LONG)
	   							.show();
	   				} else if(checkPassword(pwd)){
	   					  aliPayMgr = TTKApp.getModel().getAliPayMgr();
	   					 if (aliPayMgr != null) {
	   						 AliUser alUser = aliPayMgr.getUser();
	   						 // The accepted password is set on the manager's current user before
	   						 // the query. onSuccess later saves user.getQueryPassword() from the
	   						 // field loaded in onResume.
	   						 alUser.setQueryPassword(pwd);
	   					 }
	   					new GetAliMoneyTask(context).execute();
	   				}else{
	   					walletSwitch.setChecked(TtkSharedPrefrence.getInstance().getWalletSearchSwitch());
	   					Toast.makeText(context, "密码错误", Toast.LENGTH_LONG)
	   							.show();
	   				}
	        	   
	           }
	        });

        builder.setNegativeButton(R.string.cancal, new DialogInterface.OnClickListener() {
	           @Override
	            public void onClick(DialogInterface dialog, int which) {
	        	   walletSwitch.setChecked(TtkSharedPrefrence.getInstance().getWalletSearchSwitch());
	           }
	        });
        
        builder.show();
	}
	
	/**
	 * 密码校验
	 */
	public boolean checkPassword(String password) {
		// Accepts exactly six ASCII digits, so 123456 passes while 12345 or 12a456 fails. Empty or
		// null input returns false before matches is reached.
		if (TextUtils.isEmpty(password)) {
			return false;
		} else {
		return password.matches("^[0-9]{6}$");
		}
	}
	private class GetAliMoneyTask extends AsyncTaskWithProgressDialog<Void> {

		QueryMoneyResponse response;

		public GetAliMoneyTask(Context context) {
			super(context);
		}

		@Override
		protected TTKException doInBackground(Void... params) {
			try {
				if (user != null)
					response = aliPayMgr.queryMoney(user);
			} catch (TTKException e) {
				// A failed query announces the failure, closes the screen and hands the exception
				// back to the task.
				speak("查询失败");
				finish();
				return e;
			}
			return null;
		}

		@Override
		protected void onSuccess() {
			try {
				response.parseData(context);
				// Both preferences are written only after parseData succeeds. A parse failure is
				// shown, and the switch is reset to the stored value, which stays unchanged.
				TtkSharedPrefrence.getInstance().setWalletSearchPwd(user.getQueryPassword());
				TtkSharedPrefrence.getInstance().setWalletSearchSwitch(false);
			} catch (TTKException e) {
				e.printStackTrace();
				onError(e);
				walletSwitch.setChecked(TtkSharedPrefrence.getInstance().getWalletSearchSwitch());
			}
		}
	}
}
