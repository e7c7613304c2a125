/*
 * Tests login with the network off, where UserMgr checks against the user stored on the phone
 * instead of the server. Setting the ConnectivityManager shadow's active network to null is what
 * selects that path. loginFails expects login(password) to throw and returns the message it threw.
 */
package com.norbeto.ttk.model.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.norbeto.ttk.Host;
import com.norbeto.ttk.R;
import com.norbeto.ttk.TTKApp;
import com.norbeto.ttk.data.db.DbHelper;
import com.norbeto.ttk.model.TTKException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserMgrTest {

    private static String loginFails(UserMgr users, String password) {
        try {
            users.login(password);
            fail("logged in with " + password);
            return null;
        } catch (TTKException e) {
            return e.getMessage();
        }
    }

    @Test
    public void offlineLoginChecksTheStoredPassword() throws Exception {
        User stored = Host.courier("secret");
        UserMgr users = Host.model().getUserMgr();
        // The phone comes from the user that Host.courier stored.
        assertEquals("13600000000", users.getPhone());
        shadowOf((ConnectivityManager) TTKApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);

        assertEquals(TTKApp.getAppContext().getString(R.string.login_offline_failed), loginFails(users, "guess"));
        // A failed offline login leaves the manager logged out, and the correct stored password
        // then logs in.
        assertFalse(users.isIfLogin());
        users.login("secret");
        assertTrue(users.isIfLogin());

        // A user stored by an old version, before belongsite was kept, must log in online once.
        stored.setBelongsite(null);
        // The user without belongsite is written back through a new DbHelper. A UserMgr taken
        // again from Host.model() reads it, so the offline login sees the missing field.
        new DbHelper(TTKApp.getAppContext()).getUserDao().addOrUpdate(stored);
        assertEquals("新版本，必须重新在线登录一次", loginFails(Host.model().getUserMgr(), "secret"));
    }

    @Test
    public void offlineLoginOnANewPhoneAsksToRegister() throws Exception {
        UserMgr users = Host.model().getUserMgr();
        shadowOf((ConnectivityManager) TTKApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        try {
            // There is no stored user on this phone and no network, so the three-argument login is
            // refused with the registration message.
            users.login("880", "13600000000", "secret"); // as the login screen calls it
            fail("logged in unregistered");
        } catch (TTKException e) {
            assertEquals(TTKApp.getAppContext().getString(R.string.needRegister), e.getMessage());
        }
    }
}
