/*
 * Declares the account operations the app relies on: several login entry points, logout, access to
 * the stored session and user info, credential updates, and registration of listeners for account
 * and profile changes.
 */
package milavan.services.account;

import android.content.Context;

import milavan.module.Session;
import milavan.module.UserInfo;

public interface AccountService {
	/**
	 * The only login overload that takes a UserInfo, and it reports its result through
	 * LoginListener rather than AccountListener.
	 */
	void login(Context activity,UserInfo userInfo,LoginListener listener);

	void login(Context activity, AccountListener listener);

	void login(Context activity, AccountListener listener, int requestCode);

	void login(Context activity);

	void logout();

	void updateClientId();

	void saveSession(Session mSession);

	boolean isLogin();

	Session session();

	int id();

	String token();

	void update(Session currentSession);

	void updateKeyAndSecret(String appKey, String appSecret);

	void refreshSelf();

	void checkSession();

	void addListener(AccountListener listener);

	void removeListener(AccountListener listener);

	UserInfo userInfo();

	void loginWukong();
}
