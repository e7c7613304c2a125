/*
 * Repeats the login with the stored password once getDayDistance reports a positive day count
 * since the last recorded login. This happens only while the device is online, the user is marked
 * logged in and a screen other than login or registration is current.
 */
package com.norbeto.ttk.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.norbeto.ttk.TTKApp;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.user.UserMgr;
import com.norbeto.ttk.model.utils.Utility;
import com.norbeto.ttk.view.lookup.datepicker.DateTime;

public class AutoLoginTransaction {

	private Context context;
	private UserMgr userMgr;
	private static final String TAG = "AutoLoginTransaction";

	public AutoLoginTransaction(Context context) {
		this.context = context;
	}

	public void doLogin() {
		userMgr = TTKApp.getModel().getUserMgr();
		if (Utility.isOnline()) {
			boolean ifLogin = userMgr.isIfLogin();
			if (ifLogin && ifNeedDoLogin()) {
				String password = userMgr.getUser().getPassword();
				if (password != null) {
					try {
						userMgr.login(password);
					} catch (TTKException e) {
						Log.e(TAG, e.getMessage());
						// A failed login is only logged; nothing is retried within this call.
						e.printStackTrace();
					}
				}
			}
		}
	}

	private boolean ifNeedDoLogin() {
		boolean result = false;
		String currentActivity = TTKApp.getModel().getCurrentActivity();

		// The name is the simple class name stored by BaseActivity.onCreate; an empty or null
		// value means no screen has recorded itself yet.
		if (TextUtils.isEmpty(currentActivity) || "LoginActivity".equals(currentActivity)
				|| "RegisterActivity".equals(currentActivity)) {
			return result;
		}
		if (userMgr == null) {
			return result;
		} else {
			String lastTime = userMgr.getLastLoginTime();
			String currentTime = new DateTime().getDateString();
			// Records the current time as the last login time when none exists yet.
			if (TextUtils.isEmpty(lastTime)) {
				userMgr.setLastLoginTime(new DateTime().getDateString());
			}

			// Login is needed only when getDayDistance reports a positive count between the last
			// login and now.
			if (DateTime.getDayDistance(lastTime, currentTime) > 0) {
				return true;
			}
		}

		return result;
	}

}
