/*
 * Callback pair telling registered listeners that the account or the profile of an account service
 * changed.
 */
package milavan.services.account;

public interface AccountListener {
	void onAccountChanged(AccountService service);
	void onProfileChanged(AccountService service);
}
