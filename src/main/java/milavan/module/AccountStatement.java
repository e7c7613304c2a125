/*
 * One statement row, built by fastjson through the JSONField key names. The nested order_reward
 * object becomes an OrderReward.
 */
package milavan.module;

import com.alibaba.fastjson.annotation.JSONField;
import java.util.Date;

/**
 * One line of the courier's account statement: type ORDER, CASH, OTHER_REWARD or FACE_PAY.
 */
public class AccountStatement {
    /**
     * type is kept as a plain string, so an unexpected value from the server is stored as it
     * comes.
     */
    @JSONField(name = "type")
    private String type;
    @JSONField(name = "description")
    private String description;
    @JSONField(name = "basic_income")
    private String basicIncome;
    @JSONField(name = "sender_name")
    private String senderName;
    /**
     * fastjson turns occur_time into a Date, from epoch milliseconds or a date string it
     * recognises; the field stays null when the key is absent.
     */
    @JSONField(name = "occur_time")
    private Date occurTime;
    /**
     * Null whenever the row has no order_reward key.
     */
    @JSONField(name = "order_reward")
    private OrderReward orderReward;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBasicIncome() {
        return basicIncome;
    }

    public void setBasicIncome(String basicIncome) {
        this.basicIncome = basicIncome;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public Date getOccurTime() {
        return occurTime;
    }

    public void setOccurTime(Date occurTime) {
        this.occurTime = occurTime;
    }

    public OrderReward getOrderReward() {
        return orderReward;
    }

    public void setOrderReward(OrderReward orderReward) {
        this.orderReward = orderReward;
    }
}
