/*
 * Grants the Bluetooth connect permission and pairs one named printer with the shadow adapter. It
 * then fills in a paper waybill, fetches its number from the backend, previews it and prints. The
 * area helper answers each area picker by building the picker activity from the started intent and
 * returning its result. The printed helper reads the printed pages straight from the preview's
 * printer object through reflection. The test checks that the first print pushes exactly one order
 * to the tracking server and that printing the same order again fails and adds no page.
 */
package com.norbeto.ttk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norbeto.ttk.Host;
import com.norbeto.ttk.R;
import com.norbeto.ttk.model.Model;
import com.norbeto.ttk.view.main.MainActivity;
import com.norbeto.ttk.view.tool.PaperPrintActivity;
import com.norbeto.ttk.view.tool.PrintPriviewActivity;
import com.norbeto.ttk.view.tool.SelecAreaActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import printpp.printpp.PrintPP_CPCL;

/** Paper print: an e-waybill filled in, numbered, previewed and printed on the label printer. */
@RunWith(RobolectricTestRunner.class)
public class PrintJobTest {
    @Rule
    public final Host.Backend backend = new Host.Backend();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Model model = Host.model();
        main = Host.onMain(model, backend.server);
        // The label printer, paired with the phone.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("QR-386A");
        shadowOf(bluetooth).setBondedDevices(Collections.singleton(printer));
    }

    /** Taps the area field and picks province, city and county on the area screen. */
    private static void area(PaperPrintActivity paper, String field, String... names) throws Exception {
        // names must hold province, city and county in that order. With fewer than three entries
        // the lookups below throw ArrayIndexOutOfBoundsException.
        Host.tap(paper, field);
        Intent open = shadowOf(paper).getNextStartedActivityForResult().intent;
        SelecAreaActivity areas = Robolectric.buildActivity(SelecAreaActivity.class, open).setup().get();
        Host.tapRow((GridView) areas.findViewById(R.id.gv_ProviceArea), names[0]);
        Host.tapRow((GridView) areas.findViewById(R.id.gv_CityArea), names[1]);
        Host.tapRow((GridView) areas.findViewById(R.id.gv_CountryArea), names[2]);
        // The county pick finishes the picker by itself. Its result intent is then delivered to
        // the paper screen as RESULT_OK.
        assertTrue(areas.isFinishing());
        shadowOf(paper).receiveResult(open, Activity.RESULT_OK, shadowOf(areas).getResultIntent());
    }

    @Test
    public void paperWaybillPrintedAndItsOrderPushedOnce() throws Exception {
        Host.tab(main, 2);
        Host.tapRow((GridView) main.findViewById(R.id.gridViewModels), "面单打印");
        PaperPrintActivity paper = Host.next(main, PaperPrintActivity.class);
        // Previewing with nothing filled in only shows the fill-in prompt, checked before any
        // field is set.
        Host.tap(paper, "预览");
        assertEquals("请填写相关信息", ShadowToast.getTextOfLatestToast());

        area(paper, "寄件地区", "上海", "上海市", "浦东新区");
        area(paper, "收件地区", "江苏", "苏州市", "姑苏区");
        // The street is chosen in a list dialog: the first item is checked and confirmed, and it
        // later appears in the preview's address.
        paper.findViewById(R.id.print_recipientStreet).performClick();
        AlertDialog streets = Host.dialog("选择街道");
        streets.getListView().performItemClick(null, 0, 0);
        streets.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.type(paper, R.id.print_senderName, "王芳");
        Host.type(paper, R.id.print_senderPhone, "13800000001");
        Host.type(paper, R.id.print_senderAddress, "12号");
        Host.type(paper, R.id.print_recipientName, "陈杰");
        Host.type(paper, R.id.print_recipientPhone, "13900000004");
        Host.type(paper, R.id.print_recipientAddress, "21号");
        Host.type(paper, R.id.print_good, "文件");
        Host.type(paper, R.id.print_weight, "1");
        // The waybill number comes from the backend, so the barcode field is polled until it shows
        // 660200000001.
        Host.tap(paper, "获取单号");
        TextView number = (TextView) paper.findViewById(R.id.print_barCode);
        Host.await(() -> "660200000001".equals(number.getText().toString()));

        Host.tap(paper, "预览");
        PrintPriviewActivity preview = Host.next(paper, PrintPriviewActivity.class);
        // The recipient address is the province, city and county, separated by spaces, followed by
        // the chosen street and the typed address with no space between them.
        assertEquals("江苏 苏州市 姑苏区 平江街道21号", ((TextView) preview.findViewById(R.id.pai_ReciAddress)).getText().toString());
        assertEquals("苏州一包", ((TextView) preview.findViewById(R.id.preview_packageAreas)).getText().toString());
        TextView state = (TextView) preview.findViewById(R.id.tv_printState);
        // Nothing is printed until the preview reports the paired printer as connected.
        Host.await(() -> "蓝牙打印机已连接".equals(state.getText().toString()));

        Host.tap(preview, "打印上联");
        Host.await(() -> !printed(preview).isEmpty());
        // After the first print, the tracking server holds exactly one order carrying the fetched
        // number, and the first printed page contains that number.
        assertEquals(1, backend.server.tracking.orders.size());
        JSONObject order = backend.server.tracking.orders.values().iterator().next();
        assertEquals("660200000001", order.getString("billCode"));
        assertTrue(printed(preview).get(0).toString().contains("660200000001"));

        Host.tap(preview, "打印下联"); // the same order again
        // Pushing the same order again is refused with a failed-upload toast, and the page count
        // stays at one.
        Host.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("数据回传失败"));
        assertEquals(1, printed(preview).size());
    }

    /** The pages the printer has put out. */
    @SuppressWarnings("unchecked")
    private static List<List<String>> printed(PrintPriviewActivity preview) throws Exception {
        // Reads the private qrPrivateImpl field, then its private print field, and returns the
        // CPCL printer's printed list. Renaming either field makes this helper throw
        // NoSuchFieldException.
        Field impl = PrintPriviewActivity.class.getDeclaredField("qrPrivateImpl");
        impl.setAccessible(true);
        Object printer = impl.get(preview);
        Field device = printer.getClass().getDeclaredField("print");
        device.setAccessible(true);
        return ((PrintPP_CPCL) device.get(printer)).printed;
    }
}
