/*
 * Logs in with a phone number bound to another device and accepts the offer to log in on this one.
 * It then walks the check: start, request a code, type the code the backend stored, and confirm
 * success. The flow must return to the login screen, where the same details now lead straight to
 * MainActivity. The next helper takes each started intent so the following screen can be built
 * from it.
 */
package com.norbeto.ttk.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.norbeto.ttk.Host;
import com.norbeto.ttk.R;
import com.norbeto.ttk.model.user.login.EditVerCodeActivity;
import com.norbeto.ttk.model.user.login.StartCheckActivity;
import com.norbeto.ttk.view.main.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class RebindJobTest {
    private static final String PHONE = "13700000000"; // registered on another phone (seed.json)
    @Rule
    public final Host.Backend backend = new Host.Backend();

    @Before
    public void setUp() throws Exception {
        // Only Host.model is called here. Nothing is registered or logged in beforehand, because
        // the test logs in through the screen.
        Host.model();
    }


    private static Intent next(Activity activity) throws Exception {
        // The peek waits without consuming the intent. The get that follows removes it, so each
        // call takes exactly one started activity.
        Host.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * A null intent builds the first login screen, and the intent returned by the verification
     * screen builds the second. Both type the same phone, site code and password.
     */
    private static LoginActivity logIn(Intent intent) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        Host.type(login, R.id.editTextPhoneNumber, PHONE);
        Host.type(login, R.id.siteCode, "880");
        Host.type(login, R.id.editTextPassword, "123456");
        Host.tap(login, "登录");
        return login;
    }

    @Test
    public void loginMovesToThisPhoneAfterTheCode() throws Exception {
        LoginActivity login = logIn(null);
        // Confirming the dialog is what starts the check screen that next(login) then picks up.
        Host.dialog("是否要在本机登录").getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent check = next(login);
        assertEquals(StartCheckActivity.class.getName(), check.getComponent().getClassName());
        StartCheckActivity start = Robolectric.buildActivity(StartCheckActivity.class, check).setup().get();
        Host.tap(start, "开始验证");
        EditVerCodeActivity verify = Robolectric.buildActivity(EditVerCodeActivity.class, next(start)).setup().get();
        Host.tap(verify, "获取验证码");
        Host.await(() -> backend.server.main.codeFor(PHONE) != null);
        // The code is read from the backend, which stored it when the code was requested.
        Host.type(verify, R.id.editTextVerificationCode, backend.server.main.codeFor(PHONE));
        Host.tap(verify, "确定");
        Host.dialog("成功").getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent back = next(verify);
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        LoginActivity again = logIn(back);
        assertEquals(PHONE, ((EditText) again.findViewById(R.id.editTextPhoneNumber)).getText().toString());
        // Only this second login reaches MainActivity, which shows the account has moved to this
        // phone.
        assertEquals(MainActivity.class.getName(), next(again).getComponent().getClassName());
    }
}
