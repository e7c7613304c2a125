/*
 * Declares two callbacks without arguments, for send success and send failure.
 */
package milavan.template;

public interface SendMsgListener {
    public void onSendMsgSuccess();
    public void onSendMsgFailed();
}
