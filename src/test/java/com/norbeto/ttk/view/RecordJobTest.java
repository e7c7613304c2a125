/*
 * Opens each of the courier's work screens from MainActivity: receipt, sign, unreach, delivery,
 * problem parcel and entity photos. Most tests first try input the screen must refuse, then valid
 * input. Each saved record is read back from the matching manager's local bills, and the test
 * waits until that list is non-empty before taking its first entry. The scan helper builds a real
 * SimpleScannerActivity from the intent the screen started and returns its result to the screen.
 */
package com.norbeto.ttk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norbeto.ttk.Host;
import com.norbeto.ttk.R;
import com.norbeto.ttk.model.Model;
import com.norbeto.ttk.model.delivery.Delivery;
import com.norbeto.ttk.model.entityphotos.EntityPhoto;
import com.norbeto.ttk.model.except.Except;
import com.norbeto.ttk.model.receipt.Receipt;
import com.norbeto.ttk.model.sign.Sign;
import com.norbeto.ttk.model.unreach.Unreach;
import com.norbeto.ttk.view.except.ExceptActivity;
import com.norbeto.ttk.view.main.MainActivity;
import com.norbeto.ttk.view.sign.SignActivity;
import com.norbeto.ttk.view.unreach.UnreachActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import milavan.capture.ui.SimpleScannerActivity;
import milavan.capture.zbar.ScannerFragment;

/** The courier's work screens, each from the main tabs to the record in the app's database. */
@RunWith(RobolectricTestRunner.class)
public class RecordJobTest {
    @Rule
    public final Host.Backend backend = new Host.Backend();
    private Model model;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        model = Host.model();
        main = Host.onMain(model, backend.server);
    }

    @Test
    public void receiptWithTextNotices() throws Exception {
        Host.tap(main, "收件");
        ReceiptActivity receipt = Host.next(main, ReceiptActivity.class);
        // Turning on the sign notice through the screen's menu is what makes the empty sender
        // phone an error on the next add.
        Host.menu(receipt, R.id.checkBoxNotifySign);
        Host.type(receipt, R.id.editTextBillCode, "880000000002");
        Host.tap(receipt, "添加");
        // A sign notice goes to the sender, so his phone is asked for.
        EditText senderPhone = (EditText) receipt.findViewById(R.id.editTextPhoneSend);
        assertNotNull(senderPhone.getError());
        // The refused add saves nothing. This is checked without waiting, because the error is
        // already set when the tap returns.
        assertTrue(model.getReceiptMgr().getLocalBills().isEmpty());

        Host.type(receipt, R.id.editTextPhoneSend, "13800000001");
        Host.tap(receipt, "添加");
        Host.await(() -> !model.getReceiptMgr().getLocalBills().isEmpty());
        Receipt saved = (Receipt) model.getReceiptMgr().getLocalBills().get(0);
        assertEquals("880000000002", saved.getBillCode());
        assertEquals("13800000001", saved.getSenderPhone());
        // Only the sign notice was turned on, so the delivery notice stays off.
        assertTrue(saved.isNotifySign());
        assertFalse(saved.isNotifyDelivery());
    }

    @Test
    public void signWithOwnSignerNameAndPhoto() throws Exception {
        Host.tap(main, "签收");
        SignActivity sign = Host.next(main, SignActivity.class);
        Spinner names = (Spinner) sign.findViewById(R.id.spinnerSignName);
        // The last row of the signer list adds a name of the courier's own.
        names.getAdapter().getDropDownView(names.getAdapter().getCount() - 1, null, names).performClick();
        AlertDialog dialog = Host.dialog("签收人");
        EditText name = (EditText) shadowOf(dialog).getView();
        name.setText("炸药张三");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A name containing a banned word sets an error on the field and leaves the dialog open.
        assertEquals("地址含有禁用词：炸药张三", name.getError().toString());
        assertTrue(dialog.isShowing());
        name.setText("门卫张三");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        // The accepted name becomes the spinner's selection and is then stored as the sign's
        // signature.
        assertEquals("门卫张三", names.getSelectedItem());

        // One photo is attached, which makes the photo view visible. The saved record's photo is
        // only checked to be non-empty.
        Host.photo(sign);
        assertEquals(View.VISIBLE, sign.findViewById(R.id.imageViewPhoto).getVisibility());
        Host.type(sign, R.id.editTextBillCode, "880000000003");
        Host.type(sign, R.id.editTextWeight, "2.5");
        Host.tap(sign, "添加");
        Host.await(() -> !model.getSignMgr().getLocalBills().isEmpty());
        Sign saved = (Sign) model.getSignMgr().getLocalBills().get(0);
        assertEquals("门卫张三", saved.getSignature());
        assertEquals("2.5", saved.getWeight());
        assertTrue(saved.getPhoto().length() > 0);
    }

    @Test
    public void unreachWithEmployeeAndReason() throws Exception {
        Host.tap(main, "留仓件");
        UnreachActivity unreach = Host.next(main, UnreachActivity.class);
        Host.type(unreach, R.id.editTextBillCode, "880000000004");
        Host.type(unreach, R.id.spinnerEmployee, "韩梅梅"); // only part of the entry
        Host.type(unreach, R.id.spinnerUnreachReason, "客户拒收");
        Host.tap(unreach, "添加");
        // The employee field needs the full entry of code, name and phone. The partial text is
        // refused as incomplete and nothing is saved.
        assertEquals("输入不完整", ((EditText) unreach.findViewById(R.id.spinnerEmployee)).getError().toString());

        // With the full entry, the saved employee carries code 880.1002, and the typed reason is
        // stored as reason number 03.
        Host.type(unreach, R.id.spinnerEmployee, "880.1002 韩梅梅13700000000");
        Host.tap(unreach, "添加");
        Host.await(() -> !model.getUnreachMgr().getLocalBills().isEmpty());
        Unreach saved = (Unreach) model.getUnreachMgr().getLocalBills().get(0);
        assertEquals("880.1002", saved.getEmployee().getEmpCode());
        assertEquals("03", saved.getReason().getNumber());
    }

    @Test
    public void deliveryOfCashOnDeliveryBill() throws Exception {
        Host.tap(main, "派件");
        DeliveryActivity delivery = Host.next(main, DeliveryActivity.class);
        // The courier himself is the default employee.
        assertEquals("880.1001 李雷13600000000", ((TextView) delivery.findViewById(R.id.spinnerEmployee)).getText().toString());
        Host.type(delivery, R.id.editTextBillCode, "776000000001");
        Host.tap(delivery, "刷新到付款");
        TextView money = (TextView) delivery.findViewById(R.id.textViewMoney);
        // After the refresh tap, the money field is polled until the amount for this waybill,
        // 58.50, appears. The saved delivery then carries that amount.
        Host.await(() -> "58.50".equals(money.getText().toString()));
        Host.tap(delivery, "添加");
        Host.await(() -> !model.getDeliveryMgr().getLocalBills().isEmpty());
        Delivery saved = (Delivery) model.getDeliveryMgr().getLocalBills().get(0);
        assertEquals("776000000001", saved.getBillCode());
        assertEquals("58.50", saved.getMoney());
        assertEquals("880.1001", saved.getEmployee().getEmpCode());
    }

    @Test
    public void problemParcelWithPhotos() throws Exception {
        Host.tab(main, 2);
        Host.tapRow((GridView) main.findViewById(R.id.gridViewModels), "问题件");
        ExceptActivity except = Host.next(main, ExceptActivity.class);
        Host.type(except, R.id.editTextBillCode, "880000000007");
        Host.tap(except, "添加");
        // Adding with no photo is refused with a toast, because at least one photo is required.
        assertEquals("至少需要一张照片", ShadowToast.getTextOfLatestToast());

        Host.photo(except);
        Host.photo(except);
        ((Spinner) except.findViewById(R.id.spinnerExceptReason)).setSelection(2);
        Host.tap(except, "添加");
        Host.await(() -> !model.getExceptMgr().getLocalBills().isEmpty());
        Except saved = (Except) model.getExceptMgr().getLocalBills().get(0);
        assertEquals("地址错误", saved.getReason().getDesc());
        assertEquals(2, saved.getPhotos().size());
    }

    @Test
    public void entityPhotosOfABill() throws Exception {
        Host.tab(main, 2);
        Host.tapRow((GridView) main.findViewById(R.id.gridViewModels), "实物照片");
        EntityPhotosActivity photos = Host.next(main, EntityPhotosActivity.class);
        Host.type(photos, R.id.editTextBillCode, "880000000008");
        // Four photos are tried against a limit of three. The fourth is refused with a toast, and
        // the record keeps three.
        for (int i = 0; i < 4; i++) {
            Host.photo(photos);
        }
        assertEquals("最多三张照片", ShadowToast.getTextOfLatestToast());
        Host.tap(photos, "添加");
        Host.await(() -> !model.getEntityPhotoMgr().getLocalBills().isEmpty());
        EntityPhoto saved = (EntityPhoto) model.getEntityPhotoMgr().getLocalBills().get(0);
        assertEquals("880000000008", saved.getBillCode());
        assertEquals(3, saved.getPhotos().size());
    }

    @Test
    public void scannedCodeFillsTheWaybill() throws Exception {
        Host.tap(main, "收件");
        ReceiptActivity receipt = Host.next(main, ReceiptActivity.class);
        scan(receipt, "9987000000001");
        // A code of this special form is not taken as a waybill, and the screen shows the
        // special_code_warn text instead.
        assertEquals(receipt.getString(R.string.special_code_warn), ShadowToast.getTextOfLatestToast());
        scan(receipt, "880000000009");
        // An ordinary waybill number is written into the bill-code field.
        assertEquals("880000000009", ((TextView) receipt.findViewById(R.id.editTextBillCode)).getText().toString());
    }

    /** Taps 扫描 and holds the code before the camera; the scanner hands it back. */
    private static void scan(BaseActivity screen, String code) throws Exception {
        // The screen starts the scanner for a result. Its scanner fragment is handed the code as
        // if the camera had read it.
        Host.tap(screen, "扫描");
        Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
        SimpleScannerActivity scanner = Robolectric.buildActivity(SimpleScannerActivity.class, open).setup().get();
        ((ScannerFragment) scanner.getSupportFragmentManager().findFragmentById(R.id.scanner_fragment)).getScannerView().scan(code);
        // A successful scan finishes the scanner. Its result code and intent are passed back
        // unchanged, so the screen's own result handling decides what to do with the code.
        assertTrue(scanner.isFinishing());
        shadowOf(screen).receiveResult(open, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }
}
