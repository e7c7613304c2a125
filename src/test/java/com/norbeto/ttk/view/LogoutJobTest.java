/*
 * Logs a registered courier in against the test backend, opens the main screen's fourth tab and
 * taps the log-out entry. It then checks that the login screen is started with
 * FLAG_ACTIVITY_CLEAR_TOP set. The model must be registered with the backend's server before login
 * is called.
 */
package com.norbeto.ttk.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.norbeto.ttk.Host;
import com.norbeto.ttk.R;
import com.norbeto.ttk.model.Model;
import com.norbeto.ttk.view.main.MainActivity;
import com.viewpagerindicator.MyTabPageIndicator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class LogoutJobTest {
    @Rule
    public final Host.Backend backend = new Host.Backend();



    @Test
    public void logoutFromTheMeTabReturnsToLogin() throws Exception {
        Model model = Host.model();
        Host.register(model, backend.server);
        model.getUserMgr().login("880", "13600000000", "pw1");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((MyTabPageIndicator) main.findViewById(R.id.viewPagerMainIndicator)).getChildAt(3).performClick();
        Host.await(() -> main.findViewById(R.id.me_logout) != null);
        Host.tap(main, "退出登录");

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Masking keeps only the CLEAR_TOP bit, so other flags on the intent do not fail the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
