/*
 * fastjson builds this nested object from the order_reward key of a statement line.
 */
package milavan.module;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The reward part of an order statement line.
 */
public class OrderReward {
    @JSONField(name = "description")
    private String description;
    /**
     * The reward is kept as the server's string, unparsed.
     */
    @JSONField(name = "reward")
    private String reward;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }
}
