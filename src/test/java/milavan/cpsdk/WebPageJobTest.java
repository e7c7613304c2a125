/*
 * Exercises the WindVane container screen that WVNavhelper opens: its title and URL, links back
 * into the app, back navigation through page history, the load timeout's error page, open and
 * close links between pages, and JS bridge calls answered by the test gateway. Each test starts
 * from a logged-in main screen. open() keeps the new screen in the page field and returns its
 * WVWebView, and the tests then invoke the WebView client's callbacks by hand through
 * ShadowWebView, since under Robolectric the WebView loads nothing and fires no page events on its
 * own.
 */
package milavan.cpsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.taobao.windvane.jsbridge.WVJsBridge;
import android.taobao.windvane.webview.WVWebView;

import com.norbeto.ttk.Host;
import com.norbeto.ttk.TTKApp;
import com.norbeto.ttk.model.Model;
import com.norbeto.ttk.view.main.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import milavan.helper.WVNavhelper;

/** The module's web pages: the WindVane container screen and its JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebPageJobTest {
    /**
     * A fresh backend per test; before() runs ahead of setUp, so backend.server is set when onMain
     * registers the courier.
     */
    @Rule
    public final Host.Backend backend = new Host.Backend();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Model model = Host.model();
        main = Host.onMain(model, backend.server);
    }

    /**
     * Reassigned by every open(); a test that opens a second page from the first copies the first
     * value out before it is needed.
     */
    private WVWebviewActivity page;

    /** The page WVNavhelper opens from the main screen, shown; its WebView. */
    private WVWebView open(String url, String title) throws Exception {
        // Host.next waits for the started activity and fails if anything other than
        // WVWebviewActivity was started.
        WVNavhelper.gotoWVWebView(main, url, title);
        page = Host.next(main, WVWebviewActivity.class);
        return Host.find(page.getWindow().getDecorView(), WVWebView.class);
    }

    @Test
    public void pageOpenedFollowedAndLeftByBack() throws Exception {
        WVWebView web = open("http://h5.m.taobao.com/guoguo/faq.html", "常见问题");
        assertEquals("常见问题", String.valueOf(Host.find(page.getWindow().getDecorView(), Toolbar.class).getTitle()));
        ShadowWebView shadow = shadowOf(web);
        assertEquals("http://h5.m.taobao.com/guoguo/faq.html", shadow.getLastLoadedUrl());
        // The shadow's history grows only through pushEntryToHistory, so each page the test counts
        // as shown must be pushed by hand.
        shadow.pushEntryToHistory(shadow.getLastLoadedUrl()); // the engine keeps each page it shows

        // A link to the app itself carries the page to load.
        String link = "intent://guoguo/webview?ref={\"url\":\"http://h5.m.taobao.com/guoguo/rules.html\"}#Intent";
        // True means the client handled the link itself; the URL inside the ref JSON is then
        // loaded in the same WebView rather than started elsewhere.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals("http://h5.m.taobao.com/guoguo/rules.html", shadow.getLastLoadedUrl());
        shadow.pushEntryToHistory(shadow.getLastLoadedUrl());

        // With two pages in history the first back press goes back in the WebView and keeps the
        // screen; after that one step only one entry remains, so the second press closes the
        // screen.
        page.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void pageThatStallsGivesWayToTheErrorPage() throws Exception {
        WVWebView web = open("http://h5.m.taobao.com/guoguo/faq.html", "常见问题");
        ShadowWebView shadow = shadowOf(web);
        // Starting a page shows the progress dialog and starts the load timer that the rest of
        // this test runs out.
        shadow.getWebViewClient().onPageStarted(web, shadow.getLastLoadedUrl(), null);
        assertTrue(page.isShowProgressDialog());
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl()); // loaded in time
        // idleFor advances the looper clock by the full timeout; because the page finished first,
        // no error page is loaded with loadDataWithBaseURL.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(WVWebviewActivity.URL_LOADING_TIMEOUT_VALUE));
        assertNull(shadow.getLastLoadDataWithBaseURL());

        // This time no onPageFinished follows, so when the same timeout elapses the screen hides
        // the dialog and loads the failure page into the WebView.
        shadow.getWebViewClient().onPageStarted(web, shadow.getLastLoadedUrl(), null); // and never finishes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(WVWebviewActivity.URL_LOADING_TIMEOUT_VALUE));
        assertFalse(page.isShowProgressDialog());
        assertTrue(shadow.getLastLoadDataWithBaseURL().data.contains("页面加载失败"));
    }

    @Test
    public void pageLinksActOnTheirOwnPage() throws Exception {
        WVWebView a = open("http://h5.m.taobao.com/guoguo/a.html", "A");
        WVWebviewActivity pageA = page;
        // The open link carries the target URL encoded in its url parameter and the title in
        // title; the client opens a second container screen instead of loading it here.
        assertTrue(shadowOf(a).getWebViewClient().shouldOverrideUrlLoading(a,
                "http://h5.m.taobao.com/webview/open?url=http%3A%2F%2Fh5.m.taobao.com%2Fguoguo%2Fb.html&title=B"));
        WVWebviewActivity pageB = Host.next(pageA, WVWebviewActivity.class);
        WVWebView b = Host.find(pageB.getWindow().getDecorView(), WVWebView.class);
        assertEquals("http://h5.m.taobao.com/guoguo/b.html", shadowOf(b).getLastLoadedUrl());

        // A close link finishes only the screen whose WebView received it, so page B stays open
        // until its own close link arrives.
        shadowOf(a).getWebViewClient().shouldOverrideUrlLoading(a, "http://h5.m.taobao.com/webview/close");
        assertTrue(pageA.isFinishing());
        assertFalse(pageB.isFinishing());
        shadowOf(b).getWebViewClient().shouldOverrideUrlLoading(b, "http://h5.m.taobao.com/webview/close");
        assertTrue(pageB.isFinishing());
    }

    @Test
    public void pageCallsTheGatewayThroughTheBridge() throws Exception {
        // The bridge request needs the platform session, which exists only once the app's platform
        // init has finished.
        Host.await(() -> ((TTKApp) main.getApplication()).isInitGuoG()); // signed in to the platform
        WVWebView web = open("http://h5.m.taobao.com/guoguo/profile.html", null);
        String account = CNSDK.instance().accountService().session().getCnUserID();
        WVJsBridge bridge = (WVJsBridge) shadowOf(web).getJavascriptInterface(WVJsBridge.NAME);
        // The last argument is the call's id; the answer script names it first in onSuccess or
        // onFailure, which is how each await below tells the three calls apart.
        bridge.call("WVRequest", "request", "{\"method\":\"milavan.member.regiser.userinfo.add\",\"account_id\":\""
                + account + "\",\"name\":\"李雷\",\"mobile\":\"13600000000\",\"city\":\"杭州\"}", "7");
        // The request goes to the gateway asynchronously; the answer shows up as the WebView's
        // last evaluated script, which echoes the submitted city.
        Host.await(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("onSuccess(\"7\""));
        String answer = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(answer, answer.contains("\"city\":\"杭州\""));

        bridge.call("WVRequest", "request", "{\"method\":\"milavan.member.regiser.userinfo.add\",\"account_id\":\""
                + account + "\",\"mobile\":\"13600000000\"}", "9"); // no name: the gateway refuses it
        // The gateway refuses the request without a name, and the bridge reports it under id 9.
        Host.await(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("onFailure(\"9\""));

        bridge.call("WVRequest", "upload", "{}", "8"); // an action the plugin has not
        // The answer for id 8 is also a failure; each await looks only at the latest evaluated
        // script, so the calls are checked one at a time.
        Host.await(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("onFailure(\"8\""));
    }
}
