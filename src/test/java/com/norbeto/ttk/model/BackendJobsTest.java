/*
 * Exercises Model's user, upload, count and track jobs against the backend that the Host.Backend
 * rule runs for each test. Registration needs a code: getVerifyCodeRequest asks the server to
 * issue one, and the test reads it back through backend.server.main.codeFor. Refusals go through
 * unchecked and refused. unchecked wraps the checked TTKException in a RuntimeException so a
 * lambda can carry it, and refused returns the message of that cause. Each test starts from the
 * model that setUp takes from Host.model().
 */
package com.norbeto.ttk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norbeto.ttk.Host;
import com.norbeto.ttk.TTKApp;
import com.norbeto.ttk.model.query.QueryCount;
import com.norbeto.ttk.model.receipt.Receipt;
import com.norbeto.ttk.model.sign.Sign;
import com.norbeto.ttk.model.track.Track;
import com.norbeto.ttk.model.user.User;
import com.norbeto.ttk.model.user.UserMgr;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class BackendJobsTest {
    /**
     * The expected employee name after registration ends with this number, as the first test
     * asserts.
     */
    private static final String PHONE = "13600000000";
    @Rule
    public final Host.Backend backend = new Host.Backend();
    private Model model;

    @Before
    public void setUp() throws Exception {
        model = Host.model();
    }


    /**
     * Returns the message of the wrapped TTKException. If the call goes through, fail throws
     * AssertionError, so the return null is never reached.
     */
    private static String refused(Runnable call) {
        try {
            call.run();
        } catch (RuntimeException e) {
            return e.getCause().getMessage();
        }
        fail("taken");
        return null;
    }

    /**
     * Lets a lambda throw the checked TTKException, which Runnable cannot.
     */
    private interface Call {
        void run() throws TTKException;
    }

    private static Runnable unchecked(Call call) {
        return () -> {
            try {
                call.run();
            } catch (TTKException e) {
                throw new RuntimeException(e);
            }
        };
    }

    /**
     * The order is required: the code must be requested before codeFor can return it, and register
     * must succeed before login with the same site code, phone and password.
     */
    private UserMgr registerAndLogIn() throws TTKException {
        UserMgr users = model.getUserMgr();
        users.getVerifyCodeRequest(PHONE);
        User user = new User();
        user.setPhone(PHONE);
        user.setSiteCode("880");
        user.setEmpCode("1001");
        user.setPassword("pw1");
        users.register(user, backend.server.main.codeFor(PHONE));
        users.login("880", PHONE, "pw1");
        return users;
    }

    @Test
    public void registerWithIssuedCodeThenLogIn() throws Exception {
        UserMgr users = registerAndLogIn();
        assertTrue(users.isIfLogin());
        assertEquals("李雷13600000000", users.getUser().getEmpName());
        assertEquals("880.1001", users.getUser().getLongEmpCode());

        User again = new User();
        again.setPhone("13900000009");
        again.setSiteCode("880");
        again.setEmpCode("1001");
        again.setPassword("pw2");
        users.getVerifyCodeRequest("13900000009");
        // A second phone for the same site and employee code is refused even with a code issued to
        // that phone, so one employee can hold only one registration.
        assertEquals("此员工已经注册", refused(unchecked(() -> model.getUserMgr().register(again, backend.server.main.codeFor("13900000009")))));
    }

    @Test
    public void wrongPasswordOrOtherDeviceIsRefused() {
        UserMgr users = model.getUserMgr();
        // The seeded courier registered on another phone than this one (Host.IMEI).
        assertEquals("网点编号或密码错误", refused(unchecked(() -> users.login("880", "13700000000", "nope"))));
        // With the right password the password check passes, and the login is refused on the
        // device instead. contains is used because the message carries more than this phrase.
        assertTrue(refused(unchecked(() -> users.login("880", "13700000000", "123456"))).contains("只能在注册所在的手机上登录"));
    }

    @Test
    public void uploadedBillsAreCountedAndTracked() throws Exception {
        UserMgr users = registerAndLogIn();
        model.syncDB();
        long now = System.currentTimeMillis();
        Receipt receipt = new Receipt(users.getUser());
        receipt.setBillCode("880000000001");
        receipt.setGoodType(GoodType.None);
        // The receipt is dated a minute before the sign, which fixes their order in the track
        // below.
        receipt.setDate(now - 60000);
        model.getReceiptMgr().add(receipt);
        Sign sign = new Sign();
        sign.setUser(users.getUser());
        sign.setBillCode("880000000001");
        sign.setGoodType(GoodType.None);
        sign.setLight(Light.Default);
        sign.setSignature("王芳");
        sign.setDate(now);
        model.getSignMgr().add(sign);
        model.getReceiptMgr().upload();
        model.getSignMgr().upload();
        // Once both uploads succeed, getLocalCount finds nothing still waiting on the phone.
        assertEquals(0, model.getLocalCount());

        // A window of one day on either side of now holds both bills.
        List<QueryCount> counts = model.getQueryMgr().queryCount(TTKApp.getAppContext(), now - 86400000L, now + 86400000L);
        assertEquals(1, counts.get(0).getReceiptCount());
        assertEquals(1, counts.get(0).getSignCount());

        Track track = model.getTrackMgr().getTrack("880000000001");
        // There is one trace per uploaded bill. The first trace holds the signer's name, so the
        // later-dated sign comes first.
        assertEquals(2, track.getTraces().size());
        assertTrue(track.getTraces().get(0).getDesc(), track.getTraces().get(0).getDesc().contains("王芳"));
    }
}
