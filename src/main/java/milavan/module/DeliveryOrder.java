/*
 * A row of the dispatch list, filled by fastjson from the server keys. Primitive fields default to
 * 0 or false when their key is missing, so a missing distance reads as 0.
 */
package milavan.module;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * An item of the courier's dispatch list (doc_daily_dispatch_item). checked is local to the list
 * screen.
 */
public class DeliveryOrder {
    @JSONField(name = "order_id")
    private String orderId;
    @JSONField(name = "mail_no")
    private String mailNo;
    @JSONField(name = "receiver_name")
    private String receiverName;
    @JSONField(name = "receiver_address")
    private String receiverAddress;
    @JSONField(name = "receiver_phone")
    private String receiverPhone;
    @JSONField(name = "prompt")
    private String prompt;
    /**
     * This is 0 when the key is absent, the same as a real zero.
     */
    @JSONField(name = "notification_count")
    private int notificationCount;
    /**
     * A long, so distance values beyond int range still parse; the unit is whatever the server
     * sends.
     */
    @JSONField(name = "distance")
    private long distance;
    /**
     * Defaults to false when the reply lacks the key, so isCanSendMessage then returns false.
     */
    @JSONField(name = "can_send_message")
    private boolean canSendMessage;
    /**
     * Has no JSONField and is not part of the reply, so a freshly parsed order always starts
     * unchecked.
     */
    private boolean checked;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getMailNo() {
        return mailNo;
    }

    public void setMailNo(String mailNo) {
        this.mailNo = mailNo;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getReceiverAddress() {
        return receiverAddress;
    }

    public void setReceiverAddress(String receiverAddress) {
        this.receiverAddress = receiverAddress;
    }

    public String getReceiverPhone() {
        return receiverPhone;
    }

    public void setReceiverPhone(String receiverPhone) {
        this.receiverPhone = receiverPhone;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public int getNotificationCount() {
        return notificationCount;
    }

    public void setNotificationCount(int notificationCount) {
        this.notificationCount = notificationCount;
    }

    public long getDistance() {
        return distance;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    public boolean isCanSendMessage() {
        return canSendMessage;
    }

    public void setCanSendMessage(boolean canSendMessage) {
        this.canSendMessage = canSendMessage;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
