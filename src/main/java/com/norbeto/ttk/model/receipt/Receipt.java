/*
 * A receipt bill for upload: on top of Bill it carries four notification flags, sender and
 * receiver phones and a goods type, and writes itself into an upload buffer as fields sized by
 * UploadRequest.SIZES. appendData fills nineteen slots in order, mixing constants, the user's long
 * employee code, the formatted time, the device id and the two phones. Each phone is prefixed with
 * a letter that encodes the flags.
 */
package com.norbeto.ttk.model.receipt;

import com.norbeto.ttk.model.Bill;
import com.norbeto.ttk.model.GoodType;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.user.User;
import com.norbeto.ttk.model.utils.Utility;
import com.norbeto.ttk.network.UploadAble;
import com.norbeto.ttk.network.UploadRequest;

import java.io.Serializable;

public class Receipt extends Bill implements UploadAble, Serializable {
    private boolean notifySign, notifySendExcept, notifyDelivery, notifyDeliveryExcept;
    private String senderPhone, receiverPhone;
    private GoodType goodType;

    public Receipt() {
    }

    /**
     * The user must be set before appendData, which reads its employee code twice; the no-argument
     * constructor leaves it unset.
     */
    public Receipt(User user) {
        this.user = user;
    }

    @Override
    public void appendData(StringBuilder sb) throws TTKException {
        // Formatted once and reused: whole for the third and last slots, and cut to the width of
        // slot 7 for that field, so dateStr must be at least that long.
        String dateStr = Utility.getTime(date);
        UploadRequest.appendField(sb, UploadRequest.SIZES[0], "01");
        UploadRequest.appendField(sb, UploadRequest.SIZES[1], user.getLongEmpCode());
        UploadRequest.appendField(sb, UploadRequest.SIZES[2], dateStr);
        // goodType must be set before appending, since its value fills this slot.
        UploadRequest.appendField(sb, UploadRequest.SIZES[3], getGoodType().getValue());
        UploadRequest.appendField(sb, UploadRequest.SIZES[4], "");
        UploadRequest.appendField(sb, UploadRequest.SIZES[5], getBillCode());
        UploadRequest.appendField(sb, UploadRequest.SIZES[6], user.getLongEmpCode());
        UploadRequest.appendField(sb, UploadRequest.SIZES[7], dateStr.substring(0, UploadRequest.SIZES[7]));
        UploadRequest.appendField(sb, UploadRequest.SIZES[8], "");
        UploadRequest.appendField(sb, UploadRequest.SIZES[9], "");
        UploadRequest.appendField(sb, UploadRequest.SIZES[10], "");
        UploadRequest.appendField(sb, UploadRequest.SIZES[11], "");
        // An unset or empty phone passes null here.
        UploadRequest.appendField(sb, UploadRequest.SIZES[12], getReceiverPhoneWithNotify());
        UploadRequest.appendField(sb, UploadRequest.SIZES[13], "");
        UploadRequest.appendField(sb, UploadRequest.SIZES[14], getSenderPhoneWithNotify());
        UploadRequest.appendField(sb, UploadRequest.SIZES[15], Utility.getDeviceId());
        UploadRequest.appendField(sb, UploadRequest.SIZES[16], "");
        UploadRequest.appendField(sb, UploadRequest.SIZES[17], "");
        UploadRequest.appendField(sb, UploadRequest.SIZES[18], dateStr);
    }

    /**
     * The sender form puts a '*' before the flag letter; e.g. with only notifyDelivery set and
     * phone "12345" it gives "*c12345".
     */
    private String getSenderPhoneWithNotify() {
        return (senderPhone == null || senderPhone.isEmpty()) ? null : "*" + getNotifyChar() + senderPhone;
    }

    /**
     * Same letter without the '*'; the same example gives "c12345".
     */
    private String getReceiverPhoneWithNotify() {
        return (receiverPhone == null || receiverPhone.isEmpty()) ? null : getNotifyChar() + receiverPhone;
    }

    // Notification flags as a bit mask, encoded as a letter starting at 'a'
    private char getNotifyChar() {
        int notifyStatus = 0;
        if (notifySign) {
            notifyStatus += 8;
        }
        if (notifySendExcept) {
            notifyStatus += 4;
        }
        if (notifyDelivery) {
            notifyStatus += 2;
        }
        if (notifyDeliveryExcept) {
            notifyStatus += 1;
        }
        // Flags sum to 0 through 15, so the letter runs from 'a' (none) to 'p' (all four); e.g.
        // notifySign plus notifyDeliveryExcept is 9, giving 'j'.
        return (char) ('a' + notifyStatus);
    }

    public boolean isNotifySign() {
        return notifySign;
    }

    public void setNotifySign(boolean notifySign) {
        this.notifySign = notifySign;
    }

    public boolean isNotifySendExcept() {
        return notifySendExcept;
    }

    public void setNotifySendExcept(boolean notifySendExcept) {
        this.notifySendExcept = notifySendExcept;
    }

    public boolean isNotifyDelivery() {
        return notifyDelivery;
    }

    public void setNotifyDelivery(boolean notifyDelivery) {
        this.notifyDelivery = notifyDelivery;
    }

    public boolean isNotifyDeliveryExcept() {
        return notifyDeliveryExcept;
    }

    public void setNotifyDeliveryExcept(boolean notifyDeliveryExcept) {
        this.notifyDeliveryExcept = notifyDeliveryExcept;
    }

    public String getSenderPhone() {
        return senderPhone;
    }

    public void setSenderPhone(String senderPhone) {
        this.senderPhone = senderPhone;
    }

    public String getReceiverPhone() {
        return receiverPhone;
    }

    public void setReceiverPhone(String receiverPhone) {
        this.receiverPhone = receiverPhone;
    }

    @Override
    public BillType getBillType() {
        return BillType.Receipt;
    }

    public GoodType getGoodType() {
        return goodType;
    }

    public void setGoodType(GoodType goodType) {
        this.goodType = goodType;
    }
}
