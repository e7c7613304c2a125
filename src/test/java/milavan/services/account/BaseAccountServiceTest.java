/*
 * Checks BaseAccountService on Robolectric's application. A session saved by one service instance
 * is read back by a new instance on the same application. Each save tells every added listener
 * about the profile first and then the account, and a listener that has been removed hears nothing
 * more.
 */
package milavan.services.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import milavan.module.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseAccountServiceTest {

    @Test
    public void savedSessionOutlivesRestartAndTellsListeners() {
        Application app = RuntimeEnvironment.getApplication();
        BaseAccountService service = new BaseAccountService(app);
        // A fresh application starts with no session saved.
        assertNull(service.session());
        final List<String> heard = new ArrayList<String>();
        AccountListener listener = new AccountListener() {
            @Override
            public void onAccountChanged(AccountService s) {
                heard.add("account");
            }

            @Override
            public void onProfileChanged(AccountService s) {
                heard.add("profile");
            }
        };
        service.addListener(listener);

        Session session = new Session();
        session.setCnUserID("4242");
        session.setSession("s-1");
        session.setNonce("n");
        session.setTimestamp("1700000000");
        service.saveSession(session);
        // One save makes two listener calls, onProfileChanged before onAccountChanged, so the list
        // reads in that order.
        assertEquals("[profile, account]", heard.toString());

        // A second service on the same application returns the saved session, so reading it back
        // does not depend on the instance that saved it.
        Session restored = new BaseAccountService(app).session();
        assertEquals("4242", restored.getCnUserID());
        assertEquals("s-1", restored.getSession());
        assertEquals("1700000000", restored.getTimestamp());

        service.removeListener(listener);
        service.saveSession(session);
        // The size staying at 2 shows that the removed listener got neither call from the second
        // save.
        assertEquals(2, heard.size());
    }
}
