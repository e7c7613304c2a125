/*
 * Drives a new courier's registration through RegisterActivity against the backend rule's server,
 * covering one accepted sign-up and one refusal. The fill helper builds the screen from a given
 * intent, asks for a texted code, reads that code back from the main server, completes the form
 * and submits it. The test reaches the register screen from the login screen's button and reuses
 * that same intent for both attempts. Host.model() runs before each test so that activities built
 * afterwards find a model in place.
 */
package com.norbeto.ttk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norbeto.ttk.Host;
import com.norbeto.ttk.R;
import com.norbeto.ttk.TTKApp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {
    @Rule
    public final Host.Backend backend = new Host.Backend();

    @Before
    public void setUp() throws Exception {
        Host.model();
    }


    /**
     * The phone is typed before the code is requested because the server keeps issued codes by
     * phone, and codeFor(phone) stays null until that request arrives. Site 880 and employee 1001
     * are fixed here, so every call registers the same employee.
     */
    private RegisterActivity fill(Intent intent, String phone) throws Exception {
        final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        Host.type(register, R.id.editTextPhoneNumber, phone);
        final Button getCode = (Button) register.findViewById(R.id.buttonGetVerificationCode);
        Host.tap(register, "获取验证码");
        Host.await(() -> backend.server.main.codeFor(phone) != null);
        assertFalse(getCode.isEnabled()); // the countdown runs
        Host.type(register, R.id.editTextVerificationCode, backend.server.main.codeFor(phone));
        Host.type(register, R.id.editTextSiteCode, "880");
        Host.type(register, R.id.editTextEmpcode, "1001");
        Host.type(register, R.id.editTextPassword, "pw1");
        Host.tap(register, "注册");
        return register;
    }

    @Test
    public void newCourierRegistersFromTheLoginScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Host.tap(login, "注册新用户");
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());

        RegisterActivity register = fill(next, "13600000000");
        Host.await(register::isFinishing);
        // Finishing only proves the screen closed; the user manager's stored phone proves the
        // model kept the new account.
        assertEquals("13600000000", TTKApp.getModel().getUserMgr().getPhone());

        // The same employee again, from another phone: the server's text where the screen puts it.
        RegisterActivity again = fill(next, "13900000009");
        // Refusal keeps the screen open and puts the server's text in this warning view, so the
        // test waits on its visibility rather than on a toast.
        TextView warning = (TextView) again.findViewById(R.id.tv_ReSiteCOdeWarn);
        Host.await(() -> warning.getVisibility() == View.VISIBLE);
        assertEquals("此员工已经注册", warning.getText().toString());
        assertTrue(!again.isFinishing());
    }
}
