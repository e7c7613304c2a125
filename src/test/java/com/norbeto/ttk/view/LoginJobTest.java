/*
 * Drives LoginActivity end to end. setUp registers the courier with the backend rule's server.
 * logIn builds the login screen, types a password and taps the login button, and each test then
 * waits for the outcome. A good password starts MainActivity, whose tabs, data sync, alarm and
 * history badge are checked. A wrong one yields a toast and a spoken message. With no network, the
 * stored user lets the right password through.
 */
package com.norbeto.ttk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.norbeto.ttk.Host;
import com.norbeto.ttk.R;
import com.norbeto.ttk.TTKApp;
import com.norbeto.ttk.model.GoodType;
import com.norbeto.ttk.model.Model;
import com.norbeto.ttk.model.receipt.Receipt;
import com.norbeto.ttk.view.main.MainActivity;
import com.viewpagerindicator.MyTabPageIndicator;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    @Rule
    public final Host.Backend backend = new Host.Backend();
    private Model model;

    @Before
    public void setUp() throws Exception {
        model = Host.model();
        Host.register(model, backend.server);
    }


    /**
     * Returns right after the tap, before the login finishes, so callers wait for its effect with
     * Host.await.
     */
    private LoginActivity logIn(String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Host.type(login, R.id.editTextPassword, password);
        Host.tap(login, "登录");
        return login;
    }

    @Test
    public void courierLogsInToTheMainTabs() throws Exception {
        LoginActivity login = logIn("pw1");
        // The next activity is started later, so peek is polled until it exists, and only then
        // does get consume it.
        Host.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // MainActivity is built from the exact intent the login screen sent, so whatever that
        // intent carries reaches it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        MyTabPageIndicator tabs = (MyTabPageIndicator) main.findViewById(R.id.viewPagerMainIndicator);
        // The indicator holds one child view per tab, four in all.
        assertEquals(4, tabs.getChildCount());
        Host.await(() -> !model.getEmployeeMgr().getEmployees().isEmpty()); // DataSyncTask filled the tables
        // An alarm has been scheduled by the time the main screen is set up.
        assertNotNull(shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());

        Receipt receipt = new Receipt(model.getUserMgr().getUser());
        receipt.setBillCode("880000000001");
        receipt.setGoodType(GoodType.None);
        receipt.setDate(System.currentTimeMillis());
        model.getReceiptMgr().add(receipt);
        // The tabs are drawn again with the new count: the history tab shows its red dot.
        Host.await(() -> tabs.getChildAt(1).findViewById(R.id.imageViewRed).getVisibility() == View.VISIBLE);
    }

    @Test
    public void wrongPasswordIsRefusedAndOfflineLoginUsesTheStoredUser() throws Exception {
        model.getUserMgr().login("880", "13600000000", "pw1"); // the stored user, as a login leaves him
        LoginActivity login = logIn("nope");
        Host.await(() -> "网点编号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The failure is also spoken aloud, and the shadow keeps the text last given to the last
        // TextToSpeech instance.
        assertEquals("登录失败", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

        // Removing the active network sends the next login to the stored user. pw1 matches that
        // user, so MainActivity starts.
        shadowOf((ConnectivityManager) TTKApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        LoginActivity offline = logIn("pw1");
        Host.await(() -> shadowOf(offline).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
    }
}
