/*
 * Receives the final outcome of a login, with an error message on failure.
 */
package milavan.services.account;

public interface LoginListener {
    void onLoginSuccess();

    void onLoginFailed(String errorMsg);
}
