/*
 * Drives the tool tab's two look-ups end to end against a backend started fresh for each test.
 * setUp builds a new Model, registers and logs in courier 880.1001, then stores and uploads one
 * receipt and one sign, both dated an hour back, before switching to the tool tab. The receipt's
 * bill code is what trackAWaybill finds a track for, and the two uploaded records are what the
 * count screen reports. Each test also checks that a screen restored from saved state alone,
 * without its loaded data, finishes itself.
 */
package com.norbeto.ttk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norbeto.ttk.Host;
import com.norbeto.ttk.R;
import com.norbeto.ttk.model.GoodType;
import com.norbeto.ttk.model.Light;
import com.norbeto.ttk.model.Model;
import com.norbeto.ttk.model.receipt.Receipt;
import com.norbeto.ttk.model.sign.Sign;
import com.norbeto.ttk.view.lookup.BillListActivity;
import com.norbeto.ttk.view.lookup.query.QueryCountActivity;
import com.norbeto.ttk.view.main.MainActivity;
import com.norbeto.ttk.view.track.TrackStepActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The tool tab's look-ups against the servers: a waybill's track, and the courier's counts. */
@RunWith(RobolectricTestRunner.class)
public class LookupJobTest {
    /**
     * JUnit runs the rule's before() ahead of setUp, so backend.server is already up when onMain
     * registers against it; after the test the rule drains tasks, stops the server and clears the
     * api.host property.
     */
    @Rule
    public final Host.Backend backend = new Host.Backend();
    private Model model;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Host.model() clears the app's static singletons and rebinds the services, so it must
        // come before onMain, which then waits until the data sync has filled the province areas.
        model = Host.model();
        main = Host.onMain(model, backend.server);
        // Picked up and signed for an hour ago, both uploaded.
        long hourAgo = System.currentTimeMillis() - 3600000L;
        Receipt receipt = new Receipt(model.getUserMgr().getUser());
        receipt.setBillCode("880000000041");
        receipt.setGoodType(GoodType.None);
        receipt.setDate(hourAgo);
        model.getReceiptMgr().add(receipt);
        Sign sign = new Sign();
        sign.setUser(model.getUserMgr().getUser());
        sign.setBillCode("880000000042");
        sign.setGoodType(GoodType.None);
        sign.setLight(Light.Default);
        sign.setSignature("本人");
        sign.setDate(hourAgo);
        model.getSignMgr().add(sign);
        // Both uploads put the records on the server: the track look-up and the count screen read
        // them from there, not from the local database.
        model.getReceiptMgr().upload();
        model.getSignMgr().upload();
        // Index 2 is the tool tab; Host.tab idles the main looper so the tab's views exist before
        // the tests use them.
        Host.tab(main, 2);
    }

    @Test
    public void trackAWaybill() throws Exception {
        Host.type(main, R.id.editTextBillCode, "880000000041");
        Host.tap(main, "查询物流");
        ActivityController<TrackStepActivity> screen = Host.nextScreen(main, TrackStepActivity.class);
        // recreate() rebuilds the activity as a screen rotation would; the rebuilt instance must
        // still hold the track fetched before it.
        TrackStepActivity track = screen.recreate().get(); // turned: rebuilt with its track
        assertTrue(((TextView) track.findViewById(R.id.textViewLastDesc)).getText().toString().contains("已收件"));
        // One step, because only the receipt was ever uploaded for this bill.
        assertEquals(1, ((ListView) track.findViewById(R.id.listViewTrackSteps)).getAdapter().getCount());
        // Restored in a new process, it has no track to show and closes.
        Bundle saved = new Bundle();
        // The bundle comes from the live screen but is handed to a brand-new activity that never
        // fetched a track, which stands in for a restore in a fresh process.
        screen.saveInstanceState(saved);
        assertTrue(Robolectric.buildActivity(TrackStepActivity.class).setup(saved).get().isFinishing());

        // Bill 880000000049 was never recorded, so the look-up returns nothing; the toast is
        // awaited because the request runs off the main thread.
        Host.type(main, R.id.editTextBillCode, "880000000049");
        Host.tap(main, "查询物流");
        Host.await(() -> "没有查到物流信息".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void countsOfADateRangeAndADaysBills() throws Exception {
        // tapRow finds the grid cell whose text equals "查询" exactly and fires an item click at
        // that position.
        Host.tapRow((GridView) main.findViewById(R.id.gridViewModels), "查询");
        QueryCountActivity query = Host.next(main, QueryCountActivity.class);
        // Both counts are 1: one receipt and one sign were uploaded in setUp. The await covers the
        // asynchronous load; the sign count is then read directly.
        Host.await(() -> "1".equals(((TextView) query.findViewById(R.id.textViewReceiptCount)).getText().toString()));
        assertEquals("1", ((TextView) query.findViewById(R.id.textViewSignCount)).getText().toString());

        // The day's row: its right half lists the day's signs.
        Host.row((ListView) query.findViewById(R.id.listViewQueryCount), "签收").findViewById(R.id.rightView).performClick();
        // nextScreen fails unless the activity started last is a BillListActivity, and returns its
        // controller so the screen can be recreated and saved.
        ActivityController<BillListActivity> billScreen = Host.nextScreen(query, BillListActivity.class);
        BillListActivity<?> bills = billScreen.recreate().get(); // turned: rebuilt with its list
        ListView list = (ListView) bills.findViewById(R.id.listViewQueryDetails);
        // The list has no adapter until the bills arrive.
        Host.await(() -> list.getAdapter() != null);
        // The AdapterView form of Host.row throws when no row shows exactly this text, so this
        // call itself asserts that the signed bill is listed.
        Host.row(list, "880000000042");
        assertEquals(1, list.getAdapter().getCount());
        Bundle saved = new Bundle();
        billScreen.saveInstanceState(saved);
        assertTrue(Robolectric.buildActivity(BillListActivity.class).setup(saved).get().isFinishing());

        // Forty days back is past the thirty that may be asked for.
        query.findViewById(R.id.textViewStartDate).performClick();
        Calendar start = Calendar.getInstance();
        // Forty days back exceeds the thirty-day limit the screen enforces.
        start.add(Calendar.DATE, -40);
        // pickDay waits for the date picker dialog, sets year, month and day, presses the positive
        // button and idles the looper.
        Host.pickDay(start);
        Host.tap(query.findViewById(android.R.id.content), "查询"); // the button, not the title
        // The toast is read without waiting, so the range check has to run within the click
        // itself.
        assertEquals("最多只能查询30天的数据", ShadowToast.getTextOfLatestToast());
    }
}
