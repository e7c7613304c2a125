package com.norbeto.ttk.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import com.norbeto.ttk.Host;
import com.norbeto.ttk.TTKApp;
import com.norbeto.ttk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class UpgradeJobTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start();
        Host.model();
    }

    @After
    public void tearDown() {
        backend.stop();
        System.clearProperty("api.host");
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Host.dialog(login.getString(R.string.soft_update_title)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Once downloaded, the package goes to the system's installer and the app closes.
        Host.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent quit = shadowOf(login).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), quit.getComponent().getClassName());
        Intent install = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals(64 * 1024, apk.length());
        assertEquals("TTK-APP-1.1.apk", apk.getName());
        assertEquals(true, TTKApp.getModel().getUpgradeMgr().isNeedUpdate());
    }
}
