/*
 * Actions a module page can ask of the screen that shows it; WVURLIntercepterHandlerImp calls
 * them.
 */
package milavan.cpsdk;

/**
 * What the web container screen offers the pages it shows.
 */
public interface IWVWebviewView {
    void finishPage();

    void gotoUrlPage(String title, String url);

    void loginSuccess();

    void showDialogDial(String phone, boolean showSMS);
}
