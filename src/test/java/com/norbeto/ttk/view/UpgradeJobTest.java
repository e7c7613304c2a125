/*
 * Checks the upgrade path that starts on the login screen: accepting the update dialog downloads a
 * package from the test backend and hands it to the system installer. Robolectric records started
 * intents in order, so the first one taken is the relaunch of LoginActivity and the second is the
 * ACTION_VIEW install intent.
 */
package com.norbeto.ttk.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import com.norbeto.ttk.Host;
import com.norbeto.ttk.TTKApp;
import com.norbeto.ttk.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;


@RunWith(RobolectricTestRunner.class)
public class UpgradeJobTest {
    @Rule
    public final Host.Backend backend = new Host.Backend();

    @Before
    public void setUp() throws Exception {
        Host.model();
    }


    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Host.dialog(login.getString(R.string.soft_update_title)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Once downloaded, the package goes to the system's installer and the app closes.
        Host.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        // The wait uses peekNextStartedActivity so the queue stays untouched, and both intents can
        // then be taken in order.
        Intent quit = shadowOf(login).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), quit.getComponent().getClassName());
        Intent install = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // 64 * 1024 = 65536 bytes: the downloaded file must be complete and carry this name.
        assertEquals(64 * 1024, apk.length());
        assertEquals("TTK-APP-1.1.apk", apk.getName());
        assertEquals(true, TTKApp.getModel().getUpgradeMgr().isNeedUpdate());
    }
}
