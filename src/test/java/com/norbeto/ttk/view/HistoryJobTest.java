/*
 * Drives the history tab of MainActivity against the backend rule. Bills added through the model
 * show up in the local list, where the count label, opening a row and the delete actions are
 * checked. After an upload, the per-day summary counts them under the 收件 row, and the test filters
 * them by code and by a picked date. setUp sets the default zone to UTC+8 before the model and
 * screen are built, and tearDown restores it. Each check that follows an action goes through
 * Host.await, not an immediate assertion.
 */
package com.norbeto.ttk.view;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.norbeto.ttk.Host;
import com.norbeto.ttk.R;
import com.norbeto.ttk.model.GoodType;
import com.norbeto.ttk.model.Model;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.receipt.Receipt;
import com.norbeto.ttk.view.lookup.BillListActivity;
import com.norbeto.ttk.view.lookup.history.BillDetailActivity;
import com.norbeto.ttk.view.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/** The history tab: records still on the phone, and the uploaded ones by day. */
@RunWith(RobolectricTestRunner.class)
public class HistoryJobTest {
    @Rule
    public final Host.Backend backend = new Host.Backend();
    /**
     * Captured when the test object is built, before setUp changes it, so tearDown can restore the
     * JVM-wide default for later tests.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Model model;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The couriers' phones are at UTC+8.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        model = Host.model();
        main = Host.onMain(model, backend.server);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private void receipt(String billCode, long date) throws TTKException {
        Receipt receipt = new Receipt(model.getUserMgr().getUser());
        receipt.setBillCode(billCode);
        receipt.setGoodType(GoodType.None);
        receipt.setDate(date);
        model.getReceiptMgr().add(receipt);
    }

    @Test
    public void localRecordsListedOpenedAndDeleted() throws Exception {
        long now = System.currentTimeMillis();
        for (int i = 1; i <= 3; i++) {
            // Bills 880000000021 to 880000000023, dated one, two and three minutes ago.
            receipt("88000000002" + i, now - i * 60000L);
        }
        // Tab index 1 is the history tab, whose count label should reach 3.
        Host.tab(main, 1);
        Host.await(() -> "3".equals(Host.text(main.getWindow().getDecorView(), R.id.textViewLocalCount)));
        ListView local = (ListView) main.findViewById(R.id.listViewHistoryLocal);

        Host.tapRow(local, "880000000021");
        BillDetailActivity detail = Host.next(main, BillDetailActivity.class);
        Host.row((ListView) detail.findViewById(R.id.listViewBillDetail), "880000000021");

        // The row's own remove icon deletes one bill from the phone, which shows both on the label
        // and in model.getLocalCount.
        Host.row(local, "880000000022").findViewById(R.id.imageViewRemove).performClick();
        Host.await(() -> "2".equals(Host.text(main.getWindow().getDecorView(), R.id.textViewLocalCount)));
        assertEquals(2, model.getLocalCount());

        Host.tap(main, "清空未传数据");
        Host.await(() -> "0".equals(Host.text(main.getWindow().getDecorView(), R.id.textViewLocalCount)));
        assertEquals(0, model.getLocalCount());
    }

    @Test
    public void localRecordsClearedOnARebuiltScreen() throws Exception {
        receipt("880000000041", System.currentTimeMillis());
        // Rebuilt as after a rotation: the tabs' fragments come back from the saved state.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // Pending work is let run before the recreate.
        Host.settle();
        MainActivity rebuilt = screen.recreate().get();
        Host.tab(rebuilt, 1);
        Host.await(() -> "1".equals(Host.text(rebuilt.getWindow().getDecorView(), R.id.textViewLocalCount)));
        Host.tap(rebuilt, "清空未传数据");
        // Clearing has to reach the model from fragments restored out of saved state, not only
        // from fragments the activity built itself.
        Host.await(() -> "0".equals(Host.text(rebuilt.getWindow().getDecorView(), R.id.textViewLocalCount)));
        assertEquals(0, model.getLocalCount());
    }

    @Test
    public void uploadedRecordsOfADayInLocalTime() throws Exception {
        Calendar today = Calendar.getInstance();
        // Today at 00:30 local time, and 23:30 for the second receipt. In UTC these are 16:30 of
        // the day before and 15:30 of today, so a UTC day would split them.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 30);
        // Before 08:00 and after 16:00 local time: UTC's day would miss one of them.
        receipt("880000000031", today.getTimeInMillis());
        receipt("880000000032", today.getTimeInMillis() + 23 * 3600000L);
        // The upload takes both bills off the phone, so they appear only in the uploaded list.
        model.getReceiptMgr().upload();

        Host.tab(main, 1);
        ((ViewPager) main.findViewById(R.id.viewPagerHistory)).setCurrentItem(1);
        ListView uploaded = (ListView) main.findViewById(R.id.listViewHistoryUploaded);
        // The adapter is checked for null first because the list gets it only after loading.
        Host.await(() -> uploaded.getAdapter() != null && "2".equals(Host.text(Host.row(uploaded, "收件"), R.id.textViewBillCount)));

        Host.tapRow(uploaded, "收件");
        BillListActivity<?> bills = Host.next(main, BillListActivity.class);
        ListView list = (ListView) bills.findViewById(R.id.listViewQueryDetails);
        Host.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Typing part of a bill code and querying narrows the two rows down to 880000000032.
        Host.type(bills, R.id.editTextBillCode, "032");
        Host.tap(bills, "查询");
        assertEquals(1, list.getAdapter().getCount());
        Host.tapRow(list, "880000000032");
        BillDetailActivity detail = Host.next(bills, BillDetailActivity.class);
        // The detail screen of this bill has a row marking it as uploaded.
        Host.row((ListView) detail.findViewById(R.id.listViewBillDetail), "已上传");

        // The day before, picked in the row's date picker, has none.
        Host.tap(Host.row(uploaded, "收件"), "选择日期");
        // The calendar is moved back one day before picking. The row's date label then shows that
        // day as yyyy-MM-dd, and its count is 0 because both bills fall on today's local day.
        today.add(Calendar.DATE, -1);
        Host.pickDay(today);
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(today.getTime());
        Host.await(() -> yesterday.equals(Host.text(Host.row(uploaded, "收件"), R.id.textViewDate)));
        assertEquals("0", Host.text(Host.row(uploaded, "收件"), R.id.textViewBillCount));
    }
}
