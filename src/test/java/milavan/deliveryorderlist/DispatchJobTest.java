package milavan.deliveryorderlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.taobao.windvane.fragment.WVWebViewFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norbeto.ttk.Host;
import com.norbeto.ttk.TTKApp;
import com.norbeto.ttk.model.Model;
import com.norbeto.ttk.view.main.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Gateway;

import milavan.capture.ui.SimpleScannerActivity;
import milavan.capture.zbar.ScannerFragment;
import milavan.cpsdk.CNSDK;
import milavan.cpsdk.CPHomeActivity;
import milavan.cpsdk.R;
import milavan.cpsdk.WVWebviewActivity;
import milavan.smsrecord.SmsNotificationDetailActivity;
import milavan.template.EditTemplateActivity;
import milavan.template.SmsTemplateListActivity;
import milavan.template.editmode.SmsTemplateListEditModeActivity;

/**
 * The dispatch list and its SMS notices, as courier 880.1002 (three parcels to deliver) works them
 * from the home tab's 派件通知 tile, standing near the Bund.
 */
@RunWith(RobolectricTestRunner.class)
public class DispatchJobTest {
    /**
     * Each test gets its own backend, whose gateway the tests read for uploaded positions and
     * change to switch phones off.
     */
    @Rule
    public final Host.Backend backend = new Host.Backend();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Model model = Host.model();
        Application app = RuntimeEnvironment.getApplication();
        // The permission and the enabled network provider must both be set before the fix is
        // simulated. Without them the location service has nothing to report, and the await at the
        // end of setUp never passes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        main = Host.onMainAsSeededCourier(model);
        Host.await(() -> ((TTKApp) main.getApplication()).isInitGuoG()); // the home tab signed him in
        // The accuracy of 18 is the value later checked as the uploaded position_precision. The
        // coordinates decide the distances shown on the rows.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(31.2300);
        here.setLongitude(121.4700);
        here.setAccuracy(18);
        shadowOf(locations).simulateLocation(here);
        // Waiting here means every list opened later can already show distances.
        Host.await(() -> CNSDK.instance().locationService().getLatestLocation() != null);
    }

    /**
     * Opens the list from the 派件通知 tile and returns only once a known row is there, so callers
     * never see the list before its first page has loaded.
     */
    private DeliveryOrderListActivity list() throws Exception {
        Host.tap(main, "派件通知");
        DeliveryOrderListActivity list = Host.next(main, DeliveryOrderListActivity.class);
        Host.await(() -> row(list, "Sun Mei") != null);
        return list;
    }

    /**
     * The list is found by the shared recyclerView id, which the template picker and the record
     * screens also use, so row works on all of them.
     */
    private static RecyclerView orders(Activity screen) {
        return (RecyclerView) screen.findViewById(R.id.recyclerView);
    }

    /**
     * Returns null when no row shows the text. The tests rely on this to check rows that a search
     * hid or that were removed.
     */
    private static View row(Activity screen, String text) {
        return Host.row(orders(screen), text);
    }

    /** Taps the item of the list's 更多 menu. */
    private static void menu(DeliveryOrderListActivity list, String item) {
        Host.tap(list, "更多");
        // The menu items show in a popup window, not among the activity's views, so the tap is
        // made inside the latest popup's content.
        Host.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), item);
    }

    /** Fills the editor's value rows and name, and saves. */
    private static void save(EditTemplateActivity editor, String name, String station, String hours) {
        // The value fields share one id with the name field, so each value field is reached
        // through its labelled row, while the name is typed through the id alone.
        ListView values = (ListView) editor.findViewById(R.id.smstemplate_attributes);
        ((TextView) Host.row(values, "Station").findViewById(R.id.attribute_info_et)).setText(station);
        ((TextView) Host.row(values, "Pick up before").findViewById(R.id.attribute_info_et)).setText(hours);
        Host.type(editor, R.id.attribute_info_et, name);
        // Saving checks the fields first. When a check fails, a toast names the problem and the
        // editor stays open, so a caller can call save again on the same editor.
        Host.tap(editor, "保存");
    }

    /** Sends an Arrival text, made in 模板管理, to Sun Mei and Zhou Qiang. */
    private void sendArrival(DeliveryOrderListActivity list) throws Exception {
        menu(list, "模板管理");
        SmsTemplateListEditModeActivity templates = Host.next(list, SmsTemplateListEditModeActivity.class);
        Host.tap(templates, "添加模板");
        EditTemplateActivity editor = Host.next(templates, EditTemplateActivity.class);
        // These values pass every check, so the editor finishes, as the next line asserts.
        save(editor, "Gate pick-up", "North Gate", "2");
        assertTrue(editor.isFinishing());

        // Clicking a row selects it. The third order cannot be selected, so only two texts go out.
        row(list, "Sun Mei").performClick();
        row(list, "Zhou Qiang").performClick();
        Host.tap(list, "发送");
        SmsTemplateListActivity pick = Host.next(list, SmsTemplateListActivity.class);
        Host.await(() -> row(pick, "Gate pick-up") != null);
        row(pick, "Gate pick-up").performClick();
        // The confirm dialog gives the number of texts and the template type, and 完成 sends them.
        Host.tap(Host.shown("确认发送2条Arrival吗?").getWindow().getDecorView(), "完成");
        // The toast appears only when the gateway answers, so the test waits for it instead of
        // asserting at once.
        Host.await(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(pick.isFinishing());
    }

    @Test
    public void listWithDistancesSearchAndScan() throws Exception {
        DeliveryOrderListActivity list = list();
        // The title counts the undelivered orders, three for the seeded courier.
        assertEquals("待派送(3)", Host.text(list, R.id.toolbar_title));
        Host.await(() -> "Tell your receivers before you deliver".equals(Host.text(list, R.id.tip)));
        // Distances run from the simulated fix to each receiver. Under a kilometre they show in
        // metres, as 355m; above it they show in kilometres with one decimal, as 1.7km.
        assertNotNull(Host.shows(row(list, "Sun Mei"), "355m"));
        assertNotNull(Host.shows(row(list, "Zhou Qiang"), "1.7km"));
        assertNotNull(Host.shows(row(list, "Wu Lan"), "已通知3次"));
        Gateway.Courier me = backend.server.gateway.courier("K_TTKD", "880.1002");
        Host.await(() -> me.position != null); // his position went up with the fix's accuracy
        // The fix's accuracy reaches the gateway as the string "18".
        assertEquals("18", me.position.getString("position_precision"));

        // The finder filters the list on each change of its text.
        Host.type(list, R.id.finder_input, "Garden");
        assertNull(row(list, "Zhou Qiang"));
        assertNotNull(row(list, "Sun Mei"));
        Host.type(list, R.id.finder_input, "Wu");
        assertNull(row(list, "Sun Mei"));
        assertNotNull(row(list, "Wu Lan"));
        // With no match, the list shows one 搜索无结果 row instead of staying empty.
        Host.type(list, R.id.finder_input, "Nobody");
        assertNotNull(row(list, "搜索无结果"));

        Host.tap(list, "扫描");
        // The scan tap starts the scanner for a result. The test builds that scanner from the same
        // intent, scans a code in its view, and hands the scanner's result back to the list.
        Intent scan = shadowOf(list).getNextStartedActivityForResult().intent;
        SimpleScannerActivity scanner = Robolectric.buildActivity(SimpleScannerActivity.class, new Intent(scan)).setup().get();
        ((ScannerFragment) scanner.getSupportFragmentManager().findFragmentById(R.id.scanner_fragment)).getScannerView().scan("660100000002");
        shadowOf(list).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        // The scanned code is put into the finder, which then filters the list to the order that
        // carries that code.
        assertEquals("660100000002", Host.text(list, R.id.finder_input));
        assertNotNull(row(list, "Zhou Qiang"));
        assertNull(row(list, "Sun Mei"));
    }

    @Test
    public void selectFinishAndCall() throws Exception {
        DeliveryOrderListActivity list = list();
        row(list, "Sun Mei").performClick();
        // The count is updated after the click, so the test waits for it.
        Host.await(() -> "共1件".equals(Host.text(list, R.id.select_count)));
        row(list, "Wu Lan").performClick(); // asked for no more texts: not selected
        assertEquals("The receiver asked for no more texts today", ShadowToast.getTextOfLatestToast());
        // 全选 selects every selectable order, so the count is two, not three. A second tap clears
        // the selection and the count text goes blank.
        Host.tap(list, "全选");
        assertEquals("共2件", Host.text(list, R.id.select_count));
        Host.tap(list, "全选");
        assertEquals("", Host.text(list, R.id.select_count));

        // The row's 电话 button starts the dialler with the receiver's number; it does not place the
        // call.
        Host.tap(row(list, "Zhou Qiang"), "电话");
        Intent dial = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:021-5555"), dial.getData());

        // A long press on the order cell asks whether to finish the order. Confirming removes the
        // order from the list and the title count drops to two.
        row(list, "Sun Mei").findViewById(R.id.order_cell).performLongClick();
        Host.tap(Host.shown("是否完成订单?").getWindow().getDecorView(), "完成");
        Host.await(() -> "待派送(2)".equals(Host.text(list, R.id.toolbar_title)));
        assertNull(row(list, "Sun Mei"));
        DeliveryOrderListActivity again = Host.open(DeliveryOrderListActivity.class, "cp://deliveryorderlist");
        Host.await(() -> row(again, "Zhou Qiang") != null);
        assertNull(row(again, "Sun Mei"));
    }

    @Test
    public void makeEditAndDeleteTemplates() throws Exception {
        DeliveryOrderListActivity list = list();
        menu(list, "模板管理");
        SmsTemplateListEditModeActivity templates = Host.next(list, SmsTemplateListEditModeActivity.class);
        Host.tap(templates, "添加模板");
        EditTemplateActivity editor = Host.next(templates, EditTemplateActivity.class);
        // An empty editor fails on the name before any other field.
        Host.tap(editor, "保存");
        assertEquals("请输入模板名称", ShadowToast.getTextOfLatestToast());
        // Each save below breaks one rule at a time: an empty Station, a Pick up before of 30
        // (above the maximum, while 2 and 20 pass), a Pick up before of -1, and a Station over its
        // length limit.
        save(editor, "Gate pick-up", "", "2");
        assertEquals("请输入Station", ShadowToast.getTextOfLatestToast());
        save(editor, "Gate pick-up", "North Gate", "30");
        assertEquals("您输入的Pick up before超过最大限制", ShadowToast.getTextOfLatestToast());
        save(editor, "Gate pick-up", "North Gate", "-1");
        assertEquals("您输入的Pick up before太小了", ShadowToast.getTextOfLatestToast());
        save(editor, "Gate pick-up", "North Gate at the far end of the park", "2");
        assertEquals("您输入的Station超过最大限制", ShadowToast.getTextOfLatestToast());
        save(editor, "Gate pick-up", "North Gate", "2");
        assertTrue(editor.isFinishing());

        // Kept on the phone: the screen opened afresh after a restart shows it, then the edit.
        Host.device();
        SmsTemplateListEditModeActivity reopened = Host.open(SmsTemplateListEditModeActivity.class, "cp://smstemplateeditmode");
        assertNotNull(Host.shows(row(reopened, "Gate pick-up"), "North Gate"));
        // 编辑 opens the editor filled with the saved template, with its name in the name field.
        Host.tap(row(reopened, "Gate pick-up"), "编辑");
        EditTemplateActivity edit = Host.next(reopened, EditTemplateActivity.class);
        assertEquals("Gate pick-up", Host.text(edit, R.id.attribute_info_et));
        // Saving under a new name replaces the template rather than adding one, since the reopened
        // list no longer shows the old name.
        save(edit, "Evening pick-up", "South Gate", "20");
        Host.device();
        SmsTemplateListEditModeActivity edited = Host.open(SmsTemplateListEditModeActivity.class, "cp://smstemplateeditmode");
        assertNull(row(edited, "Gate pick-up"));
        assertNotNull(Host.shows(row(edited, "Evening pick-up"), "South Gate"));

        // Deleting asks first. After 确认 the row goes at once and stays gone after a restart.
        Host.tap(row(edited, "Evening pick-up"), "删除");
        Host.tap(Host.shown("是否删除模板?").getWindow().getDecorView(), "确认");
        assertNull(row(edited, "Evening pick-up"));
        Host.device();
        SmsTemplateListEditModeActivity emptied = Host.open(SmsTemplateListEditModeActivity.class, "cp://smstemplateeditmode");
        assertNull(row(emptied, "Evening pick-up"));
    }

    @Test
    public void sendATextToTheSelectedOrders() throws Exception {
        DeliveryOrderListActivity list = list();
        sendArrival(list);
        // Each selected order's count rises by one after the send, while the unselected order
        // keeps its earlier three.
        Host.await(() -> Host.shows(row(list, "Sun Mei"), "已通知1次") != null);
        assertNotNull(Host.shows(row(list, "Zhou Qiang"), "已通知1次"));
        assertNotNull(Host.shows(row(list, "Wu Lan"), "已通知3次"));
    }

    @Test
    public void sendRecordsResendAndCall() throws Exception {
        DeliveryOrderListActivity list = list();
        backend.server.gateway.switchedOff.add("13700000011"); // Sun Mei's phone is off for now
        sendArrival(list);
        // Cleared right after sending, so the resend further down reaches a phone that is on.
        backend.server.gateway.switchedOff.clear();

        // 通知记录 opens the records in the module's home screen, one row per send, titled by the
        // template name.
        menu(list, "通知记录");
        CPHomeActivity records = Host.next(list, CPHomeActivity.class);
        Host.await(() -> row(records, "Gate pick-up") != null);
        View record = row(records, "Gate pick-up");
        assertNotNull(Host.shows(record, "North Gate"));
        // The record row shows how many texts failed and how many were sent.
        assertNotNull(Host.shows(record, "条发送失败 / 已发送2条"));
        Host.tap(record, "查看详情");
        SmsNotificationDetailActivity detail = Host.next(records, SmsNotificationDetailActivity.class);
        Host.await(() -> row(detail, "Zhou Qiang") != null && row(detail, "Sun Mei") != null);
        // Both texts failed: one phone was switched off, and the other number is a landline.
        assertNotNull(Host.shows(detail.getWindow().getDecorView(), "2条发送失败/已发送2条"));

        Host.tap(row(detail, "Zhou Qiang"), "重新发送"); // a landline takes no texts
        Host.await(() -> "the phone number is not a mobile number".equals(ShadowToast.getTextOfLatestToast()));
        Host.tap(row(detail, "Sun Mei"), "重新发送"); // her phone is on again
        Host.await(() -> Host.shows(row(detail, "Sun Mei"), "发送成功") != null);

        // 拨打电话 starts the same dial intent that the list uses, with the receiver's number.
        Host.tap(row(detail, "Zhou Qiang"), "拨打电话");
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:021-5555"), dial.getData());
    }

    @Test
    public void billListOpensWithTheSession() throws Exception {
        DeliveryOrderListActivity list = list();
        menu(list, "账单");
        WVWebviewActivity bills = Host.next(list, WVWebviewActivity.class);
        // The bill page's URL carries the user id and session code of the SDK's current session as
        // query parameters.
        assertEquals("http://h5.test.example/app/sms-statics/index.html?tbpm=3&user_id="
                        + CNSDK.instance().accountService().session().getCnUserID()
                        + "&session_code=" + CNSDK.instance().accountService().session().getSession(),
                bills.getIntent().getStringExtra(WVWebViewFragment.URL));
    }
}
