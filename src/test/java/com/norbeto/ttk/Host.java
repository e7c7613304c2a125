package com.norbeto.ttk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.norbeto.ttk.data.db.DbHelper;
import com.norbeto.ttk.model.Model;
import com.norbeto.ttk.model.upload.UploadService;
import com.norbeto.ttk.model.user.User;
import com.norbeto.ttk.service.LoginService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * What a device gives the app under Robolectric: a phone with an IMEI and the app's declared
 * services bound for real. model() builds the app's Model afresh for each test.
 */
public class Host {
    public static final String IMEI = "860000000000001";

    public static Application device() {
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

    public static Model model() throws Exception {
        device();
        Field model = TTKApp.class.getDeclaredField("model");
        model.setAccessible(true);
        model.set(null, null);
        return TTKApp.getModel();
    }
}
