/*
 * Two-outcome callback; an implementer reacts to one result per sign-in attempt.
 */
package milavan.cpsdk;

/**
 * Answers CNSDK.initUserInfo: exactly one method is called once the sign-in has ended.
 */
public interface InitStatusChangeListener {
    void onInitSuccess();

    void onInitFailed();
}
