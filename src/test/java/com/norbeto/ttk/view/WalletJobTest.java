/*
 * Walks a seeded courier's wallet through the app's screens against the test backend. It covers
 * the query-password gate, balances, withdrawals per fee type, trade history with refresh and
 * paging, account and password changes, the query switch, face-to-face pay polling and the web
 * receive page. setUp lands on MainActivity as the seeded courier. The helpers open a row on a
 * tab, answer a password dialog, fetch a texted code for PHONE and drive touch gestures on the
 * trade list. Tests depend on the seeded figures: a 150.50 total split into 120.50 and 30.00,
 * query password 246810 and pay password hmm520.
 */
package com.norbeto.ttk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norbeto.ttk.Host;
import com.norbeto.ttk.R;
import com.norbeto.ttk.TtkSharedPrefrence;
import com.norbeto.ttk.model.Model;
import com.norbeto.ttk.view.main.MainActivity;
import com.norbeto.ttk.view.me.AliDetailListActivity;
import com.norbeto.ttk.view.me.AlipayPaymentActivity;
import com.norbeto.ttk.view.me.AlipayQrCodeActivity;
import com.norbeto.ttk.view.me.AlipaySetActivity;
import com.norbeto.ttk.view.me.EditAlipayActivity;
import com.norbeto.ttk.view.me.EditPasswordActivity;
import com.norbeto.ttk.view.me.JumpAliQrPayActivity;
import com.norbeto.ttk.view.me.PersonalActivity;
import com.norbeto.ttk.view.me.WalletActivity;
import com.norbeto.ttk.view.me.WithdrawFirstActivity;
import com.norbeto.ttk.view.me.WithdrawSecondActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import backend.MainServer;

/** The wallet of courier 880.1002, seeded with his balances, on the phone he registered on. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobTest {
    /**
     * Must be the seeded courier's phone: texted codes are looked up by it, and the receive page's
     * URL has to end with it.
     */
    private static final String PHONE = "13700000000";
    @Rule
    public final Host.Backend backend = new Host.Backend();
    private Model model;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        model = Host.model();
        main = Host.onMainAsSeededCourier(model);
    }

    /** Types into the dialog with this title, once it shows, and taps its OK. */
    private static void answer(String title, String typed) throws Exception {
        // Idling the main looper after OK runs whatever the click posted, so the next assertion
        // sees the resulting toast or started activity.
        AlertDialog dialog = Host.dialog(title);
        Host.find(dialog.getWindow().getDecorView(), EditText.class).setText(typed);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Tab 0 holds the payment rows and tab 3 the wallet, profile and settings rows, as the tests
     * use them.
     */
    private <T extends Activity> T open(int tab, String row, Class<T> type) throws Exception {
        Host.tab(main, tab);
        Host.tap(main, row);
        return Host.next(main, type);
    }

    /** The wallet, opened behind its query password. */
    private WalletActivity wallet(String password) throws Exception {
        // The wallet activity is already started before the dialog is answered, so it is returned
        // even when the password is refused.
        WalletActivity wallet = open(3, "我的钱包", WalletActivity.class);
        answer("请输入钱包查询密码", password);
        return wallet;
    }

    /** Asks for a texted code on the screen and types it in. */
    private void code(Activity screen) throws Exception {
        Host.tap(screen, "获取验证码");
        // The code is issued in the background and codeFor stays null until then, hence the await
        // before typing it.
        Host.await(() -> backend.server.main.codeFor(PHONE) != null);
        Host.type(screen, R.id.editTextVerificationCode, backend.server.main.codeFor(PHONE));
    }

    @Test
    public void balanceBehindTheQueryPassword() throws Exception {
        WalletActivity wallet = wallet("12345");
        // The five-digit password's toast is asserted right away and the wallet is finishing. The
        // six-digit wrong one below needs an await, because its toast comes only after a reply.
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(wallet.isFinishing());
        wallet = wallet("135791");
        Host.await(() -> "查询密码错误".equals(ShadowToast.getTextOfLatestToast()));

        WalletActivity opened = wallet("246810");
        // The balance is the sum of the two fee types: 120.50 + 30.00 = 150.50.
        Host.await(() -> "¥150.50".equals(Host.text(opened, R.id.balance)));
        assertEquals("派费 ¥120.50", Host.text(opened, R.id.tv_paiMoney));
        assertEquals("运费 ¥30.00", Host.text(opened, R.id.tv_yunMoney));
    }

    @Test
    public void withdrawWithinTheFeeTypesBalance() throws Exception {
        WalletActivity wallet = wallet("246810");
        Host.await(() -> "¥150.50".equals(Host.text(wallet, R.id.balance)));
        Host.tap(wallet, "提现");
        WithdrawFirstActivity first = Host.next(wallet, WithdrawFirstActivity.class);
        // Choosing 运费 caps the amount at that type's 30.00. Forty is refused with
        // availableMoneyError, while 25.5 passes, leaving 30.00 − 25.50 = 4.50 as shown later.
        first.findViewById(R.id.rb_yunMoney).performClick();
        Host.type(first, R.id.withdrawAccount, "40");
        Host.tap(first, "下一步");
        assertEquals(first.getString(R.string.availableMoneyError), ShadowToast.getTextOfLatestToast());

        Host.type(first, R.id.withdrawAccount, "25.5");
        Host.tap(first, "下一步");
        answer("请输入支付密码", "hmm520");
        WithdrawSecondActivity second = Host.next(first, WithdrawSecondActivity.class);
        assertEquals("25.5", Host.text(second, R.id.withdrawAccount));
        Host.tap(second, "下一步");
        WalletActivity again = Host.next(second, WalletActivity.class);
        Host.await(() -> "运费 ¥4.50".equals(Host.text(again, R.id.tv_yunMoney)));

        // The withdrawal is the newest trade.
        again.findViewById(R.id.imageButton).performClick();
        // The list then holds the seeded trade plus the withdrawal, and position 0, the newest,
        // reads "-25.50".
        ListView trades = pull(Host.next(again, AliDetailListActivity.class));
        Host.await(() -> trades.getAdapter().getCount() == 2);
        assertEquals("-25.50", ((TextView) trades.getAdapter().getView(0, null, trades).findViewById(R.id.cost_amount)).getText().toString());
    }

    /** Pulls the trade list down from its top; the list, once loaded. */
    private static ListView pull(AliDetailListActivity detail) throws Exception {
        // The gesture goes to the content root: DOWN at y=10, a 290-pixel MOVE to y=300, then UP.
        // The list is found inside the content view so that its adapter can be read afterwards.
        View list = detail.findViewById(android.R.id.content);
        ListView trades = Host.find(list, ListView.class);
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 100, 300, 0));
        return trades;
    }

    @Test
    public void tradesPulledAndLoadedFurtherBack() throws Exception {
        WalletActivity wallet = wallet("246810");
        Host.await(() -> "¥150.50".equals(Host.text(wallet, R.id.balance)));
        wallet.findViewById(R.id.imageButton).performClick();
        AliDetailListActivity detail = Host.next(wallet, AliDetailListActivity.class);
        ListView trades = pull(detail);
        // The first load holds one seeded trade, "+20.50".
        Host.await(() -> trades.getAdapter().getCount() == 1); // the last ten days
        assertEquals("+20.50", ((TextView) trades.getAdapter().getView(0, null, trades).findViewById(R.id.cost_amount)).getText().toString());

        // Swiped up at the list's end: the ten days before.
        View list = detail.findViewById(android.R.id.content);
        long now = SystemClock.uptimeMillis();
        // Moving from y=300 to y=200 is an upward swipe with no UP sent; after requestLayout the
        // older page's trade is appended at position 1 as "+30.00".
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        trades.requestLayout();
        Host.await(() -> trades.getAdapter().getCount() == 2);
        assertEquals("+30.00", ((TextView) trades.getAdapter().getView(1, null, trades).findViewById(R.id.cost_amount)).getText().toString());
    }

    @Test
    public void editTheAccountAndResetBothPasswords() throws Exception {
        Host.tab(main, 3);
        Host.tap(main, "个人资料");
        PersonalActivity profile = Host.next(main, PersonalActivity.class);
        Host.tap(profile, "修改支付宝账号");
        EditAlipayActivity account = Host.next(profile, EditAlipayActivity.class);
        assertEquals("hanmm@example.com", Host.text(account, R.id.editTextAliPayAccount));
        Host.type(account, R.id.editTextAliPayAccount, "hmm@example.org");
        code(account);
        Host.tap(account, "提交");
        Host.dialog("支付宝账号修改成功").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logging in again refreshes the user from the server, so getUser shows the changed
        // account.
        model.getUserMgr().login("880", PHONE, "123456");
        assertEquals("hmm@example.org", model.getUserMgr().getUser().getPayaccount());

        AlipaySetActivity settings = open(3, "设置", AlipaySetActivity.class);
        Host.tap(settings, "修改查询密码");
        EditPasswordActivity query = Host.next(settings, EditPasswordActivity.class);
        Host.type(query, R.id.query_pass_text, "112233");
        code(query);
        Host.tap(query, "提交");
        Host.dialog("密码修改成功").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WalletActivity wallet = wallet("112233");
        Host.await(() -> "¥150.50".equals(Host.text(wallet, R.id.balance)));
        // This withdrawal uses hmm520 after the account and query password have changed, which
        // shows the pay password is still the seeded one.
        withdraw(wallet, "hmm520"); // the account's change kept the pay password

        // The settings screen opened earlier is reused here, even though the wallet was opened
        // after it.
        Host.tap(settings, "修改支付密码");
        EditPasswordActivity pay = Host.next(settings, EditPasswordActivity.class);
        Host.type(pay, R.id.pay_pass_text, "pay777");
        code(pay);
        Host.tap(pay, "提交");
        // Only the appearance of the success dialog is awaited; withdraw is then tried with the
        // new pay password.
        Host.dialog("密码修改成功");
        withdraw(wallet, "pay777");
    }

    /** Withdraws one yuan of 派费 with the pay password, as if the last withdrawal were six minutes ago. */
    private static void withdraw(WalletActivity wallet, String password) throws Exception {
        // Moves the stored last-withdrawal time back 6 × 60000 = 360000 ms; withdraw() relies on
        // this each time it is called.
        TtkSharedPrefrence.getInstance().setTiXianTime(System.currentTimeMillis() - 6 * 60000L);
        Host.tap(wallet, "提现");
        WithdrawFirstActivity first = Host.next(wallet, WithdrawFirstActivity.class);
        Host.type(first, R.id.withdrawAccount, "1");
        Host.tap(first, "下一步");
        answer("请输入支付密码", password);
        Host.next(first, WithdrawSecondActivity.class);
    }

    @Test
    public void querySwitchOffKeepsThePassword() throws Exception {
        AlipaySetActivity settings = open(3, "设置", AlipaySetActivity.class);
        View toggle = settings.findViewById(R.id.meSetting_wallet_togb);
        // Turning the switch off asks for the query password. After the wrong "12ab" the toggle
        // stays checked, and after 246810 the stored switch becomes false and the wallet opens
        // without a dialog.
        toggle.performClick();
        answer("请输入钱包查询密码", "12ab");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(((Checkable) toggle).isChecked());

        toggle.performClick();
        answer("请输入钱包查询密码", "246810");
        Host.await(() -> !TtkSharedPrefrence.getInstance().getWalletSearchSwitch());
        // The wallet now opens without asking.
        WalletActivity wallet = open(3, "我的钱包", WalletActivity.class);
        Host.await(() -> "¥150.50".equals(Host.text(wallet, R.id.balance)));
    }

    /**
     * The test also exercises qr(), which asserts that the QR image view holds a drawable.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void facePayPolledUntilCancelledOrPaid() throws Exception {
        AlipayPaymentActivity payment = open(0, "当面付", AlipayPaymentActivity.class);
        // A three-character bill code is refused with bill_header_invalid, and no QR screen opens.
        Host.type(payment, R.id.editTextBillCode, "123");
        Host.tap(payment.findViewById(android.R.id.content), "确定");
        assertEquals(payment.getString(R.string.bill_header_invalid), ShadowToast.getTextOfLatestToast());

        qr(payment, "880000000051", "12.5");
        MainServer.Trade unpaid = backend.server.main.trades.values().iterator().next();
        // Six answered polls leave the first trade unpaid; the app then shows the closed dialog,
        // and the server's trade reads TRADE_CLOSED.
        for (int i = 0; i < 6; i++) { // a minute unpaid: every ten seconds the app asks
            poll(unpaid);
        }
        Host.dialog("交易关闭无退款");
        assertEquals("TRADE_CLOSED", unpaid.status);

        AlipayQrCodeActivity qr = qr(payment, "880000000052", "8");
        // The second trade is the one that is not the closed trade; it is marked paid before a
        // single poll, which brings up the success dialog.
        for (String no : backend.server.main.trades.keySet()) {
            if (backend.server.main.trades.get(no) != unpaid) {
                backend.server.main.markPaid(no); // the customer pays
                poll(backend.server.main.trades.get(no));
            }
        }
        Host.dialog("交易支付成功").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK on the success dialog starts AlipayPaymentActivity and finishes the QR screen.
        assertEquals(AlipayPaymentActivity.class.getName(), shadowOf(qr).getNextStartedActivity().getComponent().getClassName());
        assertTrue(qr.isFinishing());
    }

    private AlipayQrCodeActivity qr(AlipayPaymentActivity payment, String billCode, String money) throws Exception {
        Host.type(payment, R.id.editTextBillCode, billCode);
        Host.type(payment, R.id.ed_alipayMoney, money);
        Host.tap(payment.findViewById(android.R.id.content), "确定");
        AlipayQrCodeActivity qr = Host.next(payment, AlipayQrCodeActivity.class);
        // The header must carry the exact bill code typed, and an image must have been set.
        assertEquals("运单号：" + billCode, Host.text(qr, R.id.tvBarcode));
        assertNotNull(((ImageView) qr.findViewById(R.id.ivQrCode)).getDrawable());
        return qr;
    }

    /** The alarm for the next payment poll goes off, and the app's query of the trade is answered. */
    private void poll(MainServer.Trade trade) throws Exception {
        // The query count is read before firing, so the await proves one more query reached the
        // server. Only alarms whose saved intent has the face_alipay_query_action action are sent.
        int asked = trade.queries;
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if ("face_alipay_query_action".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                alarm.operation.send();
            }
        }
        Host.await(() -> trade.queries > asked);
        Host.settle();
    }

    @Test
    public void qrEarnPageOfTheCouriersPhone() throws Exception {
        AlipayPaymentActivity payment = open(0, "当面付", AlipayPaymentActivity.class);
        Host.tap(payment, "跳转支付宝收款");
        JumpAliQrPayActivity page = Host.next(payment, JumpAliQrPayActivity.class);
        // The WebView does not really load; the test reads its last URL and fetches that page
        // itself, reading the whole body with the \A delimiter.
        String url = shadowOf((WebView) page.findViewById(R.id.wb_jumpAlipay)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(backend.server.url() + "/InterfacePlatform/ApiService?"));
        assertTrue(url, url.contains("serviceCode=JumpAliQrPay") && url.endsWith("params=" + PHONE));
        InputStream in = new URL(url).openStream();
        String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        // The page must hold the collect link for PHONE and the seeded courier's name, without the
        // fallback "无法打开" text.
        assertTrue(html, html.contains("ttkpay://collect/" + PHONE) && html.contains("韩梅梅"));
        assertFalse(html.contains("无法打开"));
    }
}
