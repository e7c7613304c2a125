/*
 * Checks the upload format. UploadRequest joins records with '#', and each record is a row of
 * fixed-width fields whose widths in GBK bytes are listed in UploadRequest.SIZES. fields cuts a
 * record back into those fields by bytes and trims the padding, so each assertion reads a field by
 * index. Every bill gets the date from the static block, so the time fields are predictable. The
 * second test shows that appendField measures width in GBK bytes, where each Chinese character
 * counts two.
 */
package com.norbeto.ttk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.norbeto.ttk.Host;
import com.norbeto.ttk.model.GoodType;
import com.norbeto.ttk.model.Light;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.delivery.Delivery;
import com.norbeto.ttk.model.employee.Employee;
import com.norbeto.ttk.model.except.Except;
import com.norbeto.ttk.model.except.ExceptReason;
import com.norbeto.ttk.model.receipt.Receipt;
import com.norbeto.ttk.model.sign.Sign;
import com.norbeto.ttk.model.unreach.Unreach;
import com.norbeto.ttk.model.unreach.UnreachReason;
import com.norbeto.ttk.model.user.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class UploadRequestTest {
    /**
     * A fixed local time. Calendar.set leaves the milliseconds of the current moment in place, but
     * the time fields are only precise to the second.
     */
    private static final long DATE;

    static {
        Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.MARCH, 5, 9, 30, 15);
        DATE = c.getTimeInMillis();
    }

    /** The fixed-width fields of one record, by the widths in GBK bytes of UploadRequest.SIZES. */
    private static String[] fields(String record) throws Exception {
        // The record is sliced by bytes, not chars, because a Chinese character is one char but
        // two GBK bytes. The loop stops at the end of a shorter record, leaving the later entries
        // null.
        byte[] bytes = record.getBytes("GBK");
        String[] fields = new String[UploadRequest.SIZES.length];
        int at = 0;
        for (int i = 0; i < fields.length && at < bytes.length; i++) {
            fields[i] = new String(bytes, at, UploadRequest.SIZES[i], "GBK").trim();
            at += UploadRequest.SIZES[i];
        }
        return fields;
    }

    @Test
    public void eachBillTypeWritesItsRecord() throws Exception {
        // Called only for the setup it does; the receipt record carries Host.IMEI in field 15.
        Host.device();
        User user = new User();
        user.setSiteCode("880");
        user.setEmpCode("1001");
        // Unreach and delivery records put this employee's code in field 1 instead of the user's.
        Employee courier = new Employee("880.1002", "Wang", "", "");

        Receipt receipt = new Receipt(user);
        receipt.setBillCode("880000000001");
        receipt.setGoodType(GoodType.File);
        receipt.setNotifySign(true);
        receipt.setNotifyDelivery(true);
        receipt.setReceiverPhone("13900000002");
        Sign sign = new Sign();
        sign.setUser(user);
        sign.setBillCode("880000000002");
        sign.setGoodType(GoodType.Goods);
        sign.setLight(Light.Light);
        sign.setSignature("王芳");
        sign.setWeight("1.5");
        Except except = new Except(user);
        except.setBillCode("880000000003");
        except.setReason(new ExceptReason("07", "破损"));
        Unreach unreach = new Unreach(user);
        unreach.setBillCode("880000000004");
        unreach.setEmployee(courier);
        unreach.setReason(new UnreachReason("03", "电话不通"));
        Delivery delivery = new Delivery();
        delivery.setUser(user);
        delivery.setBillCode("880000000005");
        delivery.setEmployee(courier);
        delivery.setWeight("2");
        for (com.norbeto.ttk.model.Bill bill : Arrays.asList(receipt, sign, except, unreach, delivery)) {
            bill.setDate(DATE);
        }

        String[] records = new UploadRequest(user, Arrays.asList(receipt, sign, except, unreach, delivery))
                .getData().split("#", -1);
        // Each of the five records ends in '#', so split with limit -1 keeps the empty tail as a
        // sixth element.
        assertEquals(6, records.length);
        assertEquals("", records[5]);

        String[] r = fields(records[0]);
        // Record length depends on the bill type: a receipt is 185 GBK bytes and an except record
        // is 152.
        assertEquals(185, records[0].getBytes("GBK").length);
        assertEquals(Arrays.asList("01", "880.1001", "20260305093015", "1", "", "880000000001", "880.1001", "20260305"),
                Arrays.asList(r).subList(0, 8));
        assertEquals("k13900000002", r[12]); // 'a' + 8 (sign) + 2 (delivery)
        assertEquals(Host.IMEI, r[15]);
        assertEquals("20260305093015", r[18]);

        String[] s = fields(records[1]);
        // A sign record has 99 in field 0 and an empty field 1. Goods gives 2 in field 3 and Light
        // gives 5 in field 4, where the File receipt had 1 and an empty field.
        assertEquals(Arrays.asList("99", "", "20260305093015", "2", "5", "880000000002"), Arrays.asList(s).subList(0, 6));
        assertEquals("王芳", s[12]);
        // The weight "1.5" is written with two decimals.
        assertEquals("1.50", s[13]);

        String[] e = fields(records[2]);
        assertEquals(152, records[2].getBytes("GBK").length);
        assertEquals("07", e[0]);
        assertEquals("880000000003", e[5]);
        // Field 9 carries the reason's number.
        assertEquals("07", e[9]);

        String[] u = fields(records[3]);
        assertEquals(Arrays.asList("08", "880.1002"), Arrays.asList(u).subList(0, 2));
        assertEquals("03", u[9]);

        String[] d = fields(records[4]);
        assertEquals(Arrays.asList("04", "880.1002"), Arrays.asList(d).subList(0, 2));
        assertEquals("880000000005", d[5]);
        assertEquals("2.00", d[13]);
    }

    @Test
    public void fieldTooLongInGbkBytesIsRefused() throws Exception {
        StringBuilder sb = new StringBuilder();
        // Two Chinese characters take four GBK bytes and fit exactly, with no padding added. One
        // more ASCII letter makes five bytes, which appendField refuses with a TTKException.
        UploadRequest.appendField(sb, 4, "王芳");
        assertEquals("王芳", sb.toString());
        try {
            UploadRequest.appendField(sb, 4, "王芳a");
            fail("a 5-byte value in 4 places");
        } catch (TTKException expected) {
        }
    }
}
