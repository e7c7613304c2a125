package com.norbeto.ttk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.TextView;

import com.alibaba.wukong.WKManager;
import com.milavan.wireless.location.CNLocationManager;
import com.norbeto.ttk.data.db.DbHelper;
import com.norbeto.ttk.data.db.PackAreaDao;
import com.norbeto.ttk.model.Model;
import com.norbeto.ttk.model.upload.UploadService;
import com.norbeto.ttk.model.user.User;
import com.norbeto.ttk.service.AlarmClockManager;
import com.norbeto.ttk.service.LoginService;
import com.norbeto.ttk.view.BaseActivity;
import com.norbeto.ttk.view.main.MainActivity;
import com.viewpagerindicator.MyTabPageIndicator;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import backend.BackendServer;
import milavan.base.ImageCacheManager;
import milavan.cpsdk.CNSDK;
import milavan.helper.OrderCacheHelper;
import milavan.helper.PersonInfoCacheHelper;
import milavan.helper.SmsTemplateCacheHelper;

/**
 * What a device gives the app under Robolectric: a phone with an IMEI and the app's declared
 * services bound for real. model() builds the app's Model afresh for each test.
 */
public class Host {
    public static final String IMEI = "860000000000001";

    public static Application device() throws Exception {
        // A new process: no Model, alarm manager or preferences of an earlier test's application,
        // and none of its background tasks (a data sync) left to build a Model for this one.
        drain();
        reset(TTKApp.class, "model");
        reset(AlarmClockManager.class, "alarmClockManager");
        reset(TtkSharedPrefrence.class, "calendarPreference");
        for (Class<?> type : new Class<?>[]{OrderCacheHelper.class, SmsTemplateCacheHelper.class,
                PersonInfoCacheHelper.class, ImageCacheManager.class}) {
            reset(type, "instance");
        }
        reset(CNLocationManager.class, "mInstance");
        Field pushListeners = WKManager.class.getDeclaredField("listeners");
        pushListeners.setAccessible(true);
        ((List<?>) pushListeners.get(null)).clear();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        bind(app, UploadService.class, Robolectric.setupService(UploadService.class));
        bind(app, LoginService.class, Robolectric.setupService(LoginService.class));
        return app;
    }

    /** Waits, at most ten seconds, until no AsyncTask runs; module calls still in flight are dropped. */
    private static void drain() throws InterruptedException {
        if (CNSDK.instance().requestQueue() != null) {
            CNSDK.instance().requestQueue().cancelAll(request -> true);
        }
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 500 && tasks.getActiveCount() > 0; i++) {
            Thread.sleep(20);
        }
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
        // Checked right after each idle: what the idle runs may undo the condition (start a task).
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Waits until no AsyncTask runs, and the main looper has handled what they posted. */
    public static void settle() throws Exception {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        await(() -> tasks.getActiveCount() == 0);
    }

    /** Types into the field of the screen. */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Taps the first view on the screen that shows this text. */
    public static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Taps the first visible view under the root that shows this text. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no " + text + " in " + root);
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null; // hidden: nothing a user can tap
        }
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

    /** The latest dialog, once it shows the text (a CustomDialog as well as an AlertDialog). */
    public static Dialog shown(String text) throws Exception {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Picks the day in the date picker dialog on screen, once it shows, and taps OK. */
    public static void pickDay(Calendar day) throws Exception {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), DatePicker.class) != null);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        find(picker.getWindow().getDecorView(), DatePicker.class)
                .updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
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
            try {
                drain(); // nothing of this test is left to post to the next one's main looper
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idle();
            server.stop();
            System.clearProperty("api.host");
        }
    }

    /** Courier 880.1001 registered and logged in, on the main tabs once the data sync is in. */
    public static MainActivity onMain(Model model, BackendServer server) throws Exception {
        register(model, server);
        return onMain(model, "13600000000", "pw1");
    }

    /** A courier of site 880 logged in on this phone, on the main tabs once the data sync is in. */
    public static MainActivity onMain(Model model, String phone, String password) throws Exception {
        model.getUserMgr().login("880", phone, password);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PackAreaDao areas = model.getPackAreaMgr().getPackAreaDao();
        await(() -> !areas.selectAreaName("", "province_areas", "province_areas").isEmpty());
        return main;
    }

    /** Courier 880.1002 of the seed (phone 13700000000) on the phone he is registered on, on the main tabs. */
    public static MainActivity onMainAsSeededCourier(Model model) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000002");
        return onMain(model, "13700000000", "123456");
    }

    /** The screen at this cp:// address, opened afresh (as after a restart) and shown. */
    public static <T extends Activity> T open(Class<T> type, String address) {
        return Robolectric.buildActivity(type, new Intent(Intent.ACTION_VIEW, Uri.parse(address))).setup().get();
    }

    /** The fragment of this type on the screen. */
    public static <T extends Fragment> T fragment(FragmentActivity screen, Class<T> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The list of the fragment. */
    public static RecyclerView list(Fragment fragment) {
        return find(fragment.getView(), RecyclerView.class);
    }

    /** The text of the view with this id under the root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the view with this id on the screen. */
    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Taps a tab of the main screen: 0 home, 1 history, 2 tool, 3 me. */
    public static void tab(MainActivity main, int index) {
        ((MyTabPageIndicator) main.findViewById(R.id.viewPagerMainIndicator)).getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the activity started last (by class or by address), built and shown as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        return nextScreen(from, type).get();
    }

    /** As next, with the controller that turns the screen and rebuilds it. */
    public static <T extends Activity> ActivityController<T> nextScreen(Activity from, Class<T> type) throws Exception {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        String started = intent.getComponent() != null ? intent.getComponent().getClassName()
                : from.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        if (!type.getName().equals(started)) {
            throw new AssertionError(intent + " started instead of " + type.getSimpleName());
        }
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The row of the list (or grid) that shows the text, as the list draws it. */
    public static View row(AdapterView<?> list, String text) {
        return list.getAdapter().getView(position(list, text), null, list);
    }

    /** The first text view under the root whose text holds this text, or null. */
    public static TextView shows(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = shows(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The row of the RecyclerView that shows the text, once the screen is laid out tall enough for all rows. */
    public static View row(RecyclerView list, String text) {
        View screen = list.getRootView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 8000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the row of the list (or grid) that shows the text. */
    public static void tapRow(AdapterView<?> list, String text) {
        int position = position(list, text);
        list.performItemClick(row(list, text), position, list.getAdapter().getItemId(position));
    }

    private static int position(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (find(list.getAdapter().getView(i, null, list), text) != null) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Taps the item of the screen's options menu, which the action bar holds. */
    public static void menu(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar bar = find(activity.getWindow().getDecorView(), Toolbar.class);
        if (!bar.getMenu().performIdentifierAction(id, 0)) {
            throw new AssertionError("no menu item " + id);
        }
    }

    /** The first view of the type under the root. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Takes a photo: the camera app answers the screen's capture with a small picture. */
    public static void photo(BaseActivity screen) {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.camera";
        camera.activityInfo.name = "com.camera.Capture";
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
        tap(screen, "拍照");
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        Bitmap picture = Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888);
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", picture));
    }

    /** The phone's media scanner: it gives the camera an address for the file it is to write. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    public static Model model() throws Exception {
        device();
        return TTKApp.getModel();
    }
}
