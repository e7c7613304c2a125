/*
 * Drives the order platform's grab flow through the module's screens against the test gateway.
 * setUp logs courier 880.1001 in and waits for the platform init; home() opens the grab home from
 * the main tab's tile, grab() taps an order's grab button in the hall, and push() hands the app a
 * message as the push channel would deliver it. The tests cover the hall's contents and its empty
 * state, losing a grab race, the pick-up code, a payment push, scanning and submitting the mail
 * number, the order detail's amounts, the paged list of his own orders with its done title, and
 * pushed new orders and cancels. The asserts pin status 30 after a successful pick-up and 40 after
 * the mail number is submitted.
 */
package milavan.pickorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.taobao.windvane.fragment.WVWebViewFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.wukong.WKManager;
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
import org.robolectric.shadows.ShadowToast;

import milavan.capture.ui.SimpleScannerActivity;
import milavan.capture.zbar.ScannerFragment;
import milavan.cpsdk.CPHomeActivity;
import milavan.cpsdk.R;
import milavan.cpsdk.WVWebviewActivity;
import milavan.helper.OrderCacheHelper;
import milavan.orderdetail.OrderDetailActivity;
import milavan.orderlist.OrderListFragment;

/** Grab orders: from the home tab's 抢单 tile to the grab hall, an order's pick-up and its detail. */
@RunWith(RobolectricTestRunner.class)
public class GrabOrderJobTest {
    /**
     * Site code 880 and employee code 1001, as Host.register signs him up; 880.1002 below is the
     * other, seeded courier.
     */
    private static final String ME = "880.1001"; // the courier's user id on the order platform
    /**
     * Started before setUp and stopped after each test, so every test sees the gateway's seeded
     * orders afresh.
     */
    @Rule
    public final Host.Backend backend = new Host.Backend();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Model model = Host.model();
        main = Host.onMain(model, backend.server);
        // The grab home needs the platform sign-in, which the app completes in the background
        // after login.
        Host.await(() -> ((TTKApp) main.getApplication()).isInitGuoG()); // the home tab signed him in
    }

    /**
     * Host.next fails unless the tile started CPHomeActivity.
     */
    private CPHomeActivity home() throws Exception {
        Host.tap(main, "抢单");
        return Host.next(main, CPHomeActivity.class);
    }

    private static void push(int type, JSONObject order) throws Exception {
        // The message is the JSON {"messageType":type,"order":...} as UTF-8 bytes; the tests use
        // type 1 for a new order, 2 for a cancel and 3 for a payment. Idling afterwards runs the
        // UI updates the push posted, so callers can assert right away.
        WKManager.push(("{\"messageType\":" + type + ",\"order\":" + order.toJSONString() + "}").getBytes("UTF-8"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Grabs the order shown with this address in the hall; its pick-up screen. */
    private WaitCollectActivity grab(CPHomeActivity home, String address) throws Exception {
        RecyclerView hall = Host.list(Host.fragment(home, PickOrderFragment.class));
        // The RecyclerView form of Host.row lays the screen out 480 by 8000 so every row is a
        // child, and returns null until the orders arrive, hence the await.
        Host.await(() -> Host.row(hall, address) != null);
        // Tapping under the row alone keeps the match to this order's "抢单" button and not to the
        // same text in other rows.
        Host.tap(Host.row(hall, address), "抢单");
        return Host.next(home, WaitCollectActivity.class);
    }

    @Test
    public void hallListsOpenOrdersWithTheRewardTip() throws Exception {
        CPHomeActivity home = home();
        RecyclerView hall = Host.list(Host.fragment(home, PickOrderFragment.class));
        // The two seeded open orders, GO1001 at 12 Park Road and GO1002 at 3 River Lane, as the
        // later tests grab and cancel them.
        Host.await(() -> Host.row(hall, "12 Park Road") != null && Host.row(hall, "3 River Lane") != null);
        Host.await(() -> Host.shows(hall.getRootView(), "Grab five orders this week for a bonus") != null);
        Host.tap(home, "Grab five orders this week for a bonus");
        WVWebviewActivity tip = Host.next(home, WVWebviewActivity.class);
        // The tip opens the reward page on the local test backend.
        assertEquals("http://127.0.0.1/reward", tip.getIntent().getStringExtra(WVWebViewFragment.URL));

        // Others grab both: the hall, opened again, has none.
        backend.server.gateway.grabFor("880.1002", "GO1001");
        backend.server.gateway.grabFor("880.1002", "GO1002");
        CPHomeActivity again = Host.open(CPHomeActivity.class, "cp://pickorder");
        RecyclerView empty = Host.list(Host.fragment(again, PickOrderFragment.class));
        Host.await(() -> Host.row(empty, "订单已被抢光啦～") != null);
    }

    @Test
    public void grabAnOrderOthersHaveNotTaken() throws Exception {
        CPHomeActivity home = home();
        RecyclerView hall = Host.list(Host.fragment(home, PickOrderFragment.class));
        Host.await(() -> Host.row(hall, "3 River Lane") != null);
        // Taken after the hall was shown, so its row is still there and the tap reaches the
        // server, which refuses the grab.
        backend.server.gateway.grabFor("880.1002", "GO1002"); // another courier was quicker
        Host.tap(Host.row(hall, "3 River Lane"), "抢单");
        Host.await(() -> "the order has been taken by another courier".equals(ShadowToast.getTextOfLatestToast()));

        grab(home, "12 Park Road");
        Host.shown("联系寄件人"); // the order is yours: call the sender
        // Once grabbed, the order leaves the hall at once.
        assertNull(Host.row(hall, "12 Park Road"));
        // Host.device cleared the cache singleton before this test, so this entry comes from the
        // grab just made.
        assertEquals("GO1001", OrderCacheHelper.instance().getOrder("GO1001").getOrderId());
    }

    @Test
    public void takeThePackageThenSendBackItsMailNumber() throws Exception {
        WaitCollectActivity wait = grab(home(), "12 Park Road");
        // 0000 is refused; 4821 is the code the gateway holds for GO1001.
        Host.type(wait, R.id.cn_wait_collect_activity_pickcode_input, "0000");
        Host.tap(wait, "确认取件");
        Host.await(() -> "wrong package code".equals(ShadowToast.getTextOfLatestToast()));
        Host.type(wait, R.id.cn_wait_collect_activity_pickcode_input, "4821");
        Host.tap(wait, "确认取件");
        Host.await(() -> "取件成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(30, OrderCacheHelper.instance().getOrder("GO1001").getOrderStatus());
        // gateway.pay returns the paid order, pushed as type 3; the pick-up screen updates its
        // payment status from it.
        push(3, backend.server.gateway.pay("GO1001")); // the sender pays online
        assertEquals("用户已支付", ((TextView) wait.findViewById(R.id.cn_wait_collect_activity_content_info_submit_mail_pay_status)).getText().toString());

        Host.tap(wait, "回传运单号");
        Intent open = shadowOf(wait).getNextStartedActivityForResult().intent;
        // Robolectric records the start-for-result without launching anything, so the test builds
        // the submit screen from a copy of that intent itself.
        SubmitMailNoActivity submit = Robolectric.buildActivity(SubmitMailNoActivity.class, new Intent(open)).setup().get();
        Host.tap(submit, "提交");
        // Submitting with no number opens a dialog asking for one; dismissing it leaves the screen
        // as it was.
        Host.shown("请输入运单号").dismiss();

        // The number is scanned, the company picked from the platform's list.
        Host.tap(submit, "扫描");
        Intent scan = shadowOf(submit).getNextStartedActivityForResult().intent;
        SimpleScannerActivity scanner = Robolectric.buildActivity(SimpleScannerActivity.class, new Intent(scan)).setup().get();
        ((ScannerFragment) scanner.getSupportFragmentManager().findFragmentById(R.id.scanner_fragment)).getScannerView().scan("SF1234567890");
        // The scanner's result intent is fed back to the submit screen as the system would return
        // it, filling the number field.
        shadowOf(submit).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        assertEquals("SF1234567890", ((TextView) submit.findViewById(R.id.submit_mailno_activity_mailno_input)).getText().toString());
        Host.tap(submit, "快递公司");
        Host.tapRow((ListView) submit.findViewById(R.id.cn_cp), "SF Express");
        Host.tap(submit, "确定");
        assertEquals("SF Express", ((TextView) submit.findViewById(R.id.submit_mailno_activity_cp_tv)).getText().toString());
        Host.tap(submit, "提交");
        // The confirmation dialog repeats the number; its "确定" sends it to the gateway.
        Host.tap(Host.shown("SF1234567890").getWindow().getDecorView(), "确定");
        Host.await(submit::isFinishing);
        assertEquals(40, OrderCacheHelper.instance().getOrder("GO1001").getOrderStatus());

        // Back on the pick-up screen: the order is complete, and its detail opens.
        shadowOf(wait).receiveResult(open, shadowOf(submit).getResultCode(), shadowOf(submit).getResultIntent());
        // The submit screen's result, handed back to the pick-up screen, makes it offer the
        // completed order's detail and finish itself.
        Host.tap(Host.shown("订单已完成").getWindow().getDecorView(), "查看订单");
        OrderDetailActivity detail = Host.next(wait, OrderDetailActivity.class);
        assertTrue(wait.isFinishing());
        View page = detail.getWindow().getDecorView();
        Host.await(() -> Host.shows(page, "SF Express:SF1234567890") != null);
        // The amounts shown are the ones the gateway holds for GO1001.
        assertEquals("15.50", ((TextView) detail.findViewById(R.id.cn_order_detail_fragment_income_price)).getText().toString());
        assertEquals("12.00元", ((TextView) detail.findViewById(R.id.cn_order_detail_fragment_send_price)).getText().toString());
        assertEquals("1.50元", ((TextView) detail.findViewById(R.id.cn_order_detail_fragment_reward)).getText().toString());
        assertNotNull(Host.shows(page, "8 Lake Street"));
    }

    @Test
    public void myOrdersInPagesDoingBeforeDone() throws Exception {
        // Ten newly published orders grabbed by him make up the first page of his list.
        for (int i = 0; i < 10; i++) {
            backend.server.gateway.grabFor(ME, backend.server.gateway.publish().getString("order_id"));
        }
        // Two more are finished for him with 0 as the last argument, unpaid.
        String[] done = {backend.server.gateway.publish().getString("order_id"), backend.server.gateway.publish().getString("order_id")};
        for (String orderId : done) {
            backend.server.gateway.finishedFor(ME, orderId, 0); // not paid yet
        }
        backend.server.gateway.grabFor(ME, "GO1002");
        backend.server.gateway.grabFor(ME, "GO1001");
        // GO1002 is grabbed and then cancelled; GO1001 stays grabbed and is being collected.
        backend.server.gateway.cancel("GO1002");
        CPHomeActivity home = home();
        Host.tap(home, "我的订单");
        RecyclerView orders = Host.list(Host.fragment(home, OrderListFragment.class));
        // Ten on the first page, then the rest: the one being collected, the two finished under
        // the done title, the cancelled one.
        Host.await(() -> Host.row(orders, "Liu Yang") != null);
        // indexOfChild gives a row's position among the laid-out children, or -1 when Host.row
        // found none.
        int doing = orders.indexOfChild(Host.row(orders, "Wang Fang"));
        int cancelled = orders.indexOfChild(Host.row(orders, "Liu Yang"));
        assertTrue(doing + " " + cancelled, doing >= 0 && cancelled > doing);
        View firstDone = Host.row(orders, "finished");
        // Eleven orders under way (the ten grabbed plus GO1001) fill positions 0 to 10, so the
        // first finished order sits at 11.
        assertEquals(11, orders.indexOfChild(firstDone));
        assertEquals(View.VISIBLE, firstDone.findViewById(R.id.done_order_title).getVisibility());

        // A finished order's detail, opened again once the sender has paid, shows the payment.
        firstDone.performClick();
        // The same row view is clicked again after payment to show that the detail screen reloads
        // the order each time it opens.
        OrderDetailActivity unpaid = Host.next(home, OrderDetailActivity.class);
        Host.await(() -> Host.shows(unpaid.getWindow().getDecorView(), "用户尚未支付") != null);
        for (String orderId : done) {
            backend.server.gateway.pay(orderId);
        }
        firstDone.performClick();
        OrderDetailActivity paid = Host.next(home, OrderDetailActivity.class);
        Host.await(() -> "15.50".equals(Host.text(paid, R.id.cn_order_detail_fragment_income_price)));
        assertEquals("12.00元", Host.text(paid, R.id.cn_order_detail_fragment_send_price));

        Host.row(orders, "Liu Yang").performClick();
        OrderDetailActivity detail = Host.next(home, OrderDetailActivity.class);
        Host.await(() -> Host.shows(detail.getWindow().getDecorView(), "订单已取消") != null);
        Host.row(orders, "Wang Fang").performClick();
        Host.next(home, WaitCollectActivity.class);

        // Pulled down once he has grabbed one more, the done title moves down a row with the orders.
        backend.server.gateway.grabFor(ME, backend.server.gateway.publish().getString("order_id"));
        // onRefresh is called directly as a pull-down would; one more order under way pushes the
        // first finished row from 11 to 12.
        Host.fragment(home, OrderListFragment.class).onRefresh();
        Host.await(() -> orders.indexOfChild(Host.row(orders, "finished")) == 12);
        assertEquals(View.VISIBLE, Host.row(orders, "finished").findViewById(R.id.done_order_title).getVisibility());

        // A partner's order pushed to him goes on top, and the done title moves down with the rows.
        JSONObject partner = backend.server.gateway.publish();
        // Marked as a partner's order before being pushed as type 1; it goes on top and moves the
        // first finished row to 13.
        partner.put("order_type", 11);
        push(1, partner);
        Host.await(() -> orders.indexOfChild(Host.row(orders, "finished")) == 13);
        assertEquals(View.VISIBLE, Host.row(orders, "finished").findViewById(R.id.done_order_title).getVisibility());
    }

    @Test
    public void pushedOrdersAndCancels() throws Exception {
        CPHomeActivity home = home();
        RecyclerView hall = Host.list(Host.fragment(home, PickOrderFragment.class));
        Host.await(() -> Host.row(hall, "12 Park Road") != null);
        JSONObject order = backend.server.gateway.publish();
        // A new address makes the pushed order's row distinguishable from the seeded ones.
        order.getJSONObject("sender").put("address", "99 New Street");
        push(1, order);
        Host.await(() -> Host.row(hall, "99 New Street") != null);

        WaitCollectActivity wait = grab(home, "12 Park Road");
        // The cancel reaches him on the pick-up screen of that very order: a toast, the screen
        // closes and the cancelled order's detail opens in its place.
        push(2, backend.server.gateway.cancel("GO1001"));
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        assertTrue(wait.isFinishing());
        OrderDetailActivity detail = Host.next(wait, OrderDetailActivity.class);
        Host.await(() -> Host.shows(detail.getWindow().getDecorView(), "订单已取消") != null);
    }
}
