package milavan.personcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.taobao.windvane.fragment.WVWebViewFragment;
import android.view.View;
import android.widget.CheckBox;

import com.norbeto.ttk.Host;
import com.norbeto.ttk.TTKApp;
import com.norbeto.ttk.model.Model;
import com.norbeto.ttk.view.main.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import milavan.cpsdk.CNSDK;
import milavan.cpsdk.CPHomeActivity;
import milavan.cpsdk.R;
import milavan.cpsdk.WVWebviewActivity;
import milavan.module.PickRate;
import milavan.personcenter.adapter.CpPersonWeekPickRateAdapter;
import milavan.personcenter.fragment.CpPersonCenterFragment;
import milavan.personcenter.fragment.CpPersonInfoFragment;
import milavan.personcenter.fragment.CpPersonWeekPickRateFragment;
import milavan.statement.StatementActivity;
import milavan.statement.StatementAdapter;
import milavan.statement.TakeMoneyActivity;

/**
 * The courier's centre in the module, as courier 880.1002 sees it: one order finished today and
 * one grabbed today, then ten orders finished two weeks ago (15.50 earned on each finished one).
 */
@RunWith(RobolectricTestRunner.class)
public class PersonCentreJobTest {
    /**
     * His job number, used to seed the gateway's orders for him.
     */
    private static final String ME = "880.1002";
    @Rule
    public final Host.Backend backend = new Host.Backend();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Model model = Host.model();
        main = Host.onMainAsSeededCourier(model);
        Host.await(() -> ((TTKApp) main.getApplication()).isInitGuoG()); // the home tab signed him in
        // A finish 0 days ago is today, which is what the statement's today income counts.
        backend.server.gateway.finishedFor(ME, "GO1001", 0);
        // A grab without a finish counts towards this week's orders but earns nothing.
        backend.server.gateway.grabFor(ME, "GO1002");
    }

    /** Orders he finished that many days ago. */
    private void finished(int orders, int daysAgo) {
        for (int i = 0; i < orders; i++) {
            // Each order is first published on the gateway to get a fresh order id, then finished
            // for him on that day.
            backend.server.gateway.finishedFor(ME, backend.server.gateway.publish().getString("order_id"), daysAgo);
        }
    }

    /** The person centre tab of the module's home, its header in, once he has finished ten orders two weeks ago. */
    private RecyclerView centre() throws Exception {
        // These are added before the tab opens, so the first answer already includes them.
        finished(10, 14);
        Host.tap(main, "抢单");
        CPHomeActivity home = Host.next(main, CPHomeActivity.class);
        Host.tap(home, "个人中心");
        RecyclerView centre = Host.list(Host.fragment(home, CpPersonCenterFragment.class));
        // The balance of 170.50 appears only once the answer with all eleven finished orders is
        // in.
        Host.await(() -> Host.row(centre, "170.50") != null);
        return centre;
    }

    /** The screen that the row (or view) of the person centre opens when tapped. */
    private static <T extends Activity> T open(RecyclerView centre, String text, Class<T> type) throws Exception {
        // Tapping the row's own text sends the click through the row's view. The next screen is
        // then looked for from the activity that holds the list.
        Host.tap(Host.row(centre, text), text);
        return Host.next((Activity) centre.getContext(), type);
    }

    private StatementActivity statement() throws Exception {
        StatementActivity statement = open(centre(), "我的收入", StatementActivity.class);
        // The statement loads its balance separately, so the test waits for it as well.
        Host.await(() -> "170.50".equals(Host.text(statement, R.id.money_tv)));
        return statement;
    }

    @Test
    public void headerAndRowsShownFromTheCacheBeforeTheAnswer() throws Exception {
        RecyclerView centre = centre();
        View header = Host.row(centre, "韩梅梅13700000000");
        assertEquals("11", Host.text(header, R.id.cn_person_center_fragment_header_on_time_rate));
        // The week pick rate of 50.00 comes from this week's two orders.
        assertEquals("50.00", Host.text(header, R.id.cn_person_center_fragment_header_week_pick_rate));
        assertEquals("98.5", Host.text(header, R.id.cn_person_center_fragment_header_rate));
        assertNotNull(Host.row(centre, "个人信息"));
        // The version text is the platform's release string after "version:".
        assertEquals("version:" + Build.VERSION.RELEASE, Host.text(centre.getRootView(), R.id.version));
        CheckBox quietNights = Host.row(centre, "夜间免打扰").findViewById(R.id.cn_person_center_fragment_item_checkbox);
        // Quiet nights is on at first. The click turns it off, and the restart further down shows
        // that this was stored.
        assertTrue(quietNights.isChecked());
        quietNights.performClick();

        // After a restart, with the platform out of reach: his header from the cache, no balance.
        backend.server.stop();
        Host.device();
        CPHomeActivity again = Host.open(CPHomeActivity.class, "cp://personcenter");
        RecyclerView cached = Host.list(Host.fragment(again, CpPersonCenterFragment.class));
        Host.await(() -> Host.row(cached, "韩梅梅13700000000") != null);
        assertEquals("11", Host.text(Host.row(cached, "韩梅梅13700000000"), R.id.cn_person_center_fragment_header_on_time_rate));
        // With no answer, the income row shows --.-- where the figure would be.
        assertNotNull(Host.shows(Host.row(cached, "我的收入"), "--.--"));
        assertFalse(((CheckBox) Host.row(cached, "夜间免打扰").findViewById(R.id.cn_person_center_fragment_item_checkbox)).isChecked());
    }

    @Test
    public void weekPickRateThisWeekOnTopEarlierWeeksBelow() throws Exception {
        // This week's grabs alone: the header with this week, no earlier week.
        CPHomeActivity first = Host.open(CPHomeActivity.class, "cp://weekpickdetail");
        RecyclerView alone = Host.list(Host.fragment(first, CpPersonWeekPickRateFragment.class));
        Host.await(() -> Host.row(alone, "50%") != null);
        // The adapter's list holds only earlier weeks, so it is empty while nothing was finished
        // before this week.
        assertEquals(0, ((CpPersonWeekPickRateAdapter) alone.getAdapter()).getList().size());

        RecyclerView centre = centre();
        // Weeks 3 to 12 ago get one finished order each; together with week 2 from centre, they
        // are the earlier weeks paged below.
        for (int week = 3; week <= 12; week++) {
            finished(1, 7 * week);
        }
        CPHomeActivity weeks = open(centre, "周抢单率", CPHomeActivity.class);
        RecyclerView rates = Host.list(Host.fragment(weeks, CpPersonWeekPickRateFragment.class));
        CpPersonWeekPickRateAdapter adapter = (CpPersonWeekPickRateAdapter) rates.getAdapter();
        // Eleven earlier weeks: nine on the first page beside this week, two on the second.
        Host.await(() -> Host.row(rates, "100%") != null && adapter.getList().size() == 11);
        assertEquals("50%", Host.text(rates, R.id.cn_thisweek_grasp_rate));
        assertEquals("2", Host.text(rates, R.id.cn_thisweek_grasp_num));
        // Only the week two weeks ago shows 100%: it has ten finished orders and its reached mark
        // is visible.
        View twoWeeksAgo = Host.row(rates, "100%");
        assertEquals("10", Host.text(twoWeeksAgo, R.id.cn_person_week_pick_rate_fragment_item_number));
        assertEquals(View.VISIBLE, twoWeeksAgo.findViewById(R.id.cn_person_week_pick_rate_fragment_item_is_reached).getVisibility());
        for (PickRate week : adapter.getList()) {
            assertFalse(week.isCurrentWeek()); // this week is on top only
        }
    }

    @Test
    public void personInfoFromTheSignedInUser() throws Exception {
        CPHomeActivity info = open(centre(), "个人信息", CPHomeActivity.class);
        RecyclerView rows = Host.list(Host.fragment(info, CpPersonInfoFragment.class));
        // The name row shows the name joined with the phone, as the header does, and the account
        // row shows the user id of the SDK session.
        String[][] expected = {{"姓名", "韩梅梅13700000000"}, {"手机号码", "13700000000"},
                {"支付宝账号", "hanmm@example.com"}, {"菜鸟账号", CNSDK.instance().accountService().session().getCnUserID()},
                {"公司", "天天快递"}, {"工号", "880.1002"}, {"城市", "上海"}, {"网点", "880"}};
        for (String[] row : expected) {
            assertNotNull(row[0], Host.shows(Host.row(rows, row[0]), row[1]));
        }
    }

    @Test
    public void statementTotalsAndRowsTenAtATime() throws Exception {
        StatementActivity statement = statement();
        // Today's income is the one order finished today, and the total covers all eleven.
        assertEquals("15.50", Host.text(statement, R.id.today_income_tv));
        assertEquals("170.50", Host.text(statement, R.id.total_income_tv));
        assertEquals("0.00", Host.text(statement, R.id.frozen_income_tv));
        RecyclerView rows = (RecyclerView) statement.findViewById(R.id.recyclerView);
        StatementAdapter adapter = (StatementAdapter) rows.getAdapter();
        // The list must load a second page before its size reaches 11. Each order row splits its
        // 15.50 into +14.00 for the order and +1.50 reward.
        Host.await(() -> Host.row(rows, "+14.00") != null && adapter.getList().size() == 11); // the second page
        View order = Host.row(rows, "+14.00");
        assertEquals("documents", Host.text(order, R.id.send_money_tv));
        assertEquals("Wang Fang", Host.text(order, R.id.user_name_tv));
        assertEquals("+1.50", Host.text(order, R.id.reward_money_num_tv));

        Host.tap(statement, "常见问题");
        WVWebviewActivity faq = Host.next(statement, WVWebviewActivity.class);
        assertEquals("http://www.taobao.com/go/rgn/milavan/postmanawardfaq.php", faq.getIntent().getStringExtra(WVWebViewFragment.URL));
    }

    @Test
    public void takeMoneyWithinTheBalance() throws Exception {
        StatementActivity statement = statement();
        Host.tap(statement, "提现");
        TakeMoneyActivity take = Host.next(statement, TakeMoneyActivity.class);
        assertEquals("hanmm@example.com", Host.text(take, R.id.alipay_account));
        // An amount below 1 is refused on the screen before any request is made.
        Host.type(take, R.id.cn_take_money_num, "0.5");
        take.findViewById(R.id.cn_take_money_btn).performClick();
        assertEquals("提现金额必须大于或等于1元", ShadowToast.getTextOfLatestToast());
        // 170.51 is one cent over the 170.50 balance, so the screen refuses it.
        Host.type(take, R.id.cn_take_money_num, "170.51");
        take.findViewById(R.id.cn_take_money_btn).performClick();
        assertEquals("超过可提现范围", ShadowToast.getTextOfLatestToast());
        Host.tap(statement, "提现"); // a second screen, whose limit the first one's withdrawal outdates
        TakeMoneyActivity stale = Host.next(statement, TakeMoneyActivity.class);
        // The first screen takes 100, which leaves 70.50.
        Host.type(take, R.id.cn_take_money_num, "100");
        take.findViewById(R.id.cn_take_money_btn).performClick();
        Host.await(() -> "提现成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(take.isFinishing());
        // The stale screen still holds the old limit, so 100 passes its own check. The gateway
        // refuses it, reporting the new balance, and the screen stays open.
        Host.type(stale, R.id.cn_take_money_num, "100");
        stale.findViewById(R.id.cn_take_money_btn).performClick();
        Host.await(() -> "提现失败:the amount is more than the balance 70.50".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(stale.isFinishing());

        // A fresh statement shows the lowered balance and a -100.00 row for the withdrawal.
        StatementActivity after = Host.open(StatementActivity.class, "cp://statement");
        Host.await(() -> "70.50".equals(Host.text(after, R.id.money_tv)));
        RecyclerView rows = (RecyclerView) after.findViewById(R.id.recyclerView);
        Host.await(() -> Host.row(rows, "-100.00") != null);
    }
}
