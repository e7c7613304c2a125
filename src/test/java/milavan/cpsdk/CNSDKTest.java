/*
 * Tests CNSDK sign-in against the backend rule's gateway. init takes an app key and secret, then
 * initUserInfo signs in a courier built by courier() and reports through the listener, which
 * appends "success" or "failed" to heard. The first test checks that sign-in stores the session,
 * the user, the CP list with its version and the SMS templates in the SDK preferences, and that
 * logout clears the finished flag. The second test checks refusal for a wrong secret and for an
 * unknown CP code.
 */
package milavan.cpsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import milavan.module.CPInfo;
import milavan.module.SmsTemplate;
import milavan.module.UserInfo;

import com.alibaba.fastjson.JSON;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import com.norbeto.ttk.Host;

@RunWith(RobolectricTestRunner.class)
public class CNSDKTest {
    @Rule
    public final Host.Backend backend = new Host.Backend();
    private Application app;
    /**
     * Results build up in call order, so two failures read "failedfailed"; each test instance
     * starts with an empty builder.
     */
    private final StringBuilder heard = new StringBuilder();
    private final InitStatusChangeListener listener = new InitStatusChangeListener() {
        @Override
        public void onInitSuccess() {
            heard.append("success");
        }

        @Override
        public void onInitFailed() {
            heard.append("failed");
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }


    private static UserInfo courier(String cpCode) {
        UserInfo user = new UserInfo();
        user.setCpCode(cpCode);
        user.setUserId("880.1002");
        user.setEmployeeNo("880.1002");
        user.setName("Li Lei");
        user.setPhone("13600000000");
        user.setDuty("collector");
        user.setCompanyType("3");
        return user;
    }

    @Test
    public void signInStoresSessionCpListAndTemplates() throws Exception {
        CNSDK.instance().init(app, "YOUR_APP_KEY", "YOUR_APP_SECRET");
        assertFalse(CNSDK.instance().hasInitFinished());
        CNSDK.instance().initUserInfo(courier("K_TTKD"), listener);
        // The await covers both the callback and the two stored preferences, so the assertions
        // below do not depend on which lands first.
        Host.await(() -> heard.length() > 0 && CNSDK.instance().preferences().contains("template_list_info")
                && CNSDK.instance().preferences().contains("cpinfo"));

        assertEquals("success", heard.toString());
        assertTrue(CNSDK.instance().hasInitFinished());
        String cnUserId = CNSDK.instance().accountService().session().getCnUserID();
        // The session's cnUserId must equal the one the gateway holds for this CP code and
        // employee.
        assertEquals(cnUserId, backend.server.gateway.courier("K_TTKD", "880.1002").cnUserId);
        assertEquals("Li Lei", CNSDK.instance().accountService().userInfo().getName());
        List<CPInfo> cps = JSON.parseArray(CNSDK.instance().preferences().getString("cpinfo", null), CPInfo.class);
        assertEquals("K_TTKD", cps.get(0).getCpCode());
        // The CP list's version is stored as the string "2" next to the list.
        assertEquals("2", CNSDK.instance().preferences().getString("cpinfoversion", null));
        List<SmsTemplate> templates = JSON.parseArray(
                CNSDK.instance().preferences().getString("template_list_info", null), SmsTemplate.class);
        assertEquals("Arrival", templates.get(0).getTitle());
        assertNotNull(templates.get(0).getParameters().getParameters()[0].getDesp());

        // Logout must reset hasInitFinished to false.
        CNSDK.instance().logout();
        assertFalse(CNSDK.instance().hasInitFinished());
    }

    @Test
    public void wrongSecretOrUnknownCompanyIsRefused() throws Exception {
        CNSDK.instance().init(app, "YOUR_APP_KEY", "not the secret");
        CNSDK.instance().initUserInfo(courier("K_TTKD"), listener);
        Host.await(() -> heard.length() > 0);
        assertEquals("failed", heard.toString());

        // The singleton is set up again with the right secret, so this second failure comes from
        // the CP code alone.
        CNSDK.instance().init(app, "YOUR_APP_KEY", "YOUR_APP_SECRET");
        CNSDK.instance().initUserInfo(courier("NO_SUCH_CP"), listener);
        // Waiting for a length greater than that of "failed" waits for the second callback; the
        // first result is already in heard.
        Host.await(() -> heard.length() > "failed".length());
        assertEquals("failedfailed", heard.toString());
        assertFalse(CNSDK.instance().hasInitFinished());
    }
}
