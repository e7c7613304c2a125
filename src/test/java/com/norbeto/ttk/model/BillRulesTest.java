/*
 * Checks the refusals that the receipt and sign managers apply when a bill is added on the phone.
 * setUp first stores a courier, then writes the lookup tables straight through DbHelper: a header
 * range, a range for site 880, three bill extensions with their types, and one bad word. Only then
 * does it take the model, so the managers see those rows. refused adds a receipt and expects a
 * TTKException whose message equals the given string resource.
 */
package com.norbeto.ttk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.norbeto.ttk.Host;
import com.norbeto.ttk.R;
import com.norbeto.ttk.TTKApp;
import com.norbeto.ttk.data.db.DbHelper;
import com.norbeto.ttk.data.download.BillComp;
import com.norbeto.ttk.data.download.BillExt;
import com.norbeto.ttk.data.download.BillHeader;
import com.norbeto.ttk.model.badwords.BadWord;
import com.norbeto.ttk.model.receipt.Receipt;
import com.norbeto.ttk.model.sign.Sign;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BillRulesTest {
    private Model model;

    @Before
    public void setUp() throws Exception {
        Host.courier("pw");
        DbHelper db = new DbHelper(Host.device());
        // Header range: 666000000000 to 666099999999 inclusive of both codes as given.
        db.getBillHeaderDao().update(Arrays.asList(new BillHeader("666000000000", "666099999999")));
        db.getBillCompDao().update(Arrays.asList(new BillComp("880", "880000000000", "880099999999")));
        // Per the assertions below, types 2 and 4 refuse a bill, each with its own message, while
        // type 0 lets it through as a normal bill.
        db.getBillExtDao().update(Arrays.asList(new BillExt("880000000005", "2"), new BillExt("666000000007", "4"),
                new BillExt("666000000008", "0")));
        db.getBadWordDao().update(Arrays.asList(new BadWord("1", "1", "dynamite")));
        model = Host.model();
    }

    private Receipt receipt(String billCode) {
        Receipt receipt = new Receipt(model.getUserMgr().getUser());
        receipt.setBillCode(billCode);
        receipt.setGoodType(GoodType.None);
        receipt.setDate(System.currentTimeMillis());
        return receipt;
    }

    /**
     * The expected text comes from the app's string resource, so the test follows changes to that
     * resource.
     */
    private void refused(int message, Receipt receipt) {
        try {
            model.getReceiptMgr().add(receipt);
            fail(receipt.getBillCode() + " was taken");
        } catch (TTKException e) {
            assertEquals(TTKApp.getAppContext().getString(message), e.getMessage());
        }
    }

    @Test
    public void receiptMustBeInRangeUnrestrictedAndNew() throws Exception {
        model.getReceiptMgr().add(receipt("666000000001")); // a company bill, in a header range
        model.getReceiptMgr().add(receipt("880000000001")); // a site bill, in the site's range
        assertEquals(2, model.getReceiptMgr().getLocalCount());

        // Traces: 666100000000 is above 666099999999, and 770000000001 is in no range for site
        // 880. 880000000005 and 666000000007 carry extension types 2 and 4. 880000000001 was
        // already added above, so it is a repeat.
        refused(R.string.bill_header_invalid, receipt("666100000000"));
        refused(R.string.bill_comp_invalid, receipt("770000000001"));
        refused(R.string.bill_ext_invalid_2, receipt("880000000005"));
        refused(R.string.bill_ext_invalid_4, receipt("666000000007"));
        refused(R.string.bill_resubmit_invalid, receipt("880000000001"));
        // Refused receipts are not stored, so the count is still 2.
        assertEquals(2, model.getReceiptMgr().getLocalCount());

        model.getReceiptMgr().add(receipt("666000000008")); // extension type 0: a normal bill
        assertEquals(3, model.getReceiptMgr().getLocalCount());
    }

    @Test
    public void signatureWithBadWordIsRefused() throws Exception {
        Sign sign = new Sign();
        sign.setUser(model.getUserMgr().getUser());
        sign.setBillCode("666000000002");
        sign.setGoodType(GoodType.None);
        sign.setLight(Light.Default);
        sign.setSignature("dynamite shop");
        sign.setDate(System.currentTimeMillis());
        try {
            model.getSignMgr().add(sign);
            fail("bad word taken");
        } catch (TTKException e) {
            // The message is formatted with the whole signature, and "dynamite shop" is refused
            // although it only contains the stored word.
            assertEquals(TTKApp.getAppContext().getString(R.string.bill_badword_invalid, "dynamite shop"), e.getMessage());
        }
        // After the refusal, the same Sign with a clean signature is stored. Its bill 666000000002
        // lies in the header range.
        sign.setSignature("Wang");
        model.getSignMgr().add(sign);
        assertEquals(1, model.getSignMgr().getLocalCount());
    }
}
