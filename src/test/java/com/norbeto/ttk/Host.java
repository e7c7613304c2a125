package com.norbeto.ttk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norbeto.ttk.data.db.DbHelper;
import com.norbeto.ttk.model.Model;
import com.norbeto.ttk.model.upload.UploadService;
import com.norbeto.ttk.model.user.User;
import com.norbeto.ttk.service.AlarmClockManager;
import com.norbeto.ttk.service.LoginService;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * What a device gives the app under Robolectric: a phone with an IMEI and the app's declared
 * services bound for real. model() builds the app's Model afresh for each test.
 */
public class Host {
    public static final String IMEI = "860000000000001";

    public static Application device() throws Exception {
        // A new process: no Model and no alarm manager of an earlier test's application.
        reset(TTKApp.class, "model");
        reset(AlarmClockManager.class, "alarmClockManager");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        bind(app, UploadService.class, Robolectric.setupService(UploadService.class));
        bind(app, LoginService.class, Robolectric.setupService(LoginService.class));
        return app;
    }

    private static void bind(Application app, Class<? extends Service> type, Service service) {
        Intent intent = new Intent(app, type);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type),
                service.onBind(intent));
    }

    /** A courier of site 880, stored in the app's database as a login leaves him. */
    public static User courier(String password) throws Exception {
        User user = new User();
        user.setSiteCode("880");
        user.setSiteName("Pudong");
        user.setEmpCode("1001");
        user.setEmpName("Li Lei13600000000");
        user.setPhone("13600000000");
        user.setPassword(password);
        user.setBelongsite("880");
        new DbHelper(device()).getUserDao().addOrUpdate(user);
        return user;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.call()) {
            throw new AssertionError("timed out");
        }
    }

    /** Types into the field of the screen. */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Taps the first view on the screen that shows this text. */
    public static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no " + text + " on " + activity.getClass().getSimpleName());
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void reset(Class<?> type, String staticField) throws Exception {
        Field field = type.getDeclaredField(staticField);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** The dialog on screen whose title or message holds the text, once it shows. */
    public static AlertDialog dialog(String text) throws Exception {
        AlertDialog[] found = new AlertDialog[1];
        await(() -> {
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                if (shown instanceof AlertDialog && shown.isShowing()) {
                    ShadowAlertDialog s = shadowOf((AlertDialog) shown);
                    if (String.valueOf(s.getTitle()).contains(text) || String.valueOf(s.getMessage()).contains(text)) {
                        found[0] = (AlertDialog) shown;
                        return true;
                    }
                }
            }
            return false;
        });
        return found[0];
    }

    /** Registers courier 880.1001 (phone 13600000000, password pw1) with the code the server sent. */
    public static void register(Model model, BackendServer server) throws Exception {
        model.getUserMgr().getVerifyCodeRequest("13600000000");
        User courier = new User();
        courier.setPhone("13600000000");
        courier.setSiteCode("880");
        courier.setEmpCode("1001");
        courier.setPassword("pw1");
        model.getUserMgr().register(courier, server.main.codeFor("13600000000"));
    }

    /** The backend stand-in for one test: started before it on 127.0.0.1, stopped after it. */
    public static class Backend extends ExternalResource {
        public BackendServer server;

        @Override
        protected void before() throws Throwable {
            server = BackendServer.start();
        }

        @Override
        protected void after() {
            server.stop();
            System.clearProperty("api.host");
        }
    }

    public static Model model() throws Exception {
        device();
        return TTKApp.getModel();
    }
}
