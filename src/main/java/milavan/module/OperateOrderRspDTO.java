/*
 * The result wrapper: success tells the caller whether to read orderInfo or show errorMsg.
 */
package milavan.module;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The reply to take-package and submit-mail-number.
 */
public class OperateOrderRspDTO {
    /**
     * Defaults to false when the key is missing, so an empty reply counts as a failure.
     */
    @JSONField(name = "success")
    private boolean success;
    @JSONField(name = "order_info")
    private Order orderInfo;
    @JSONField(name = "error_msg")
    private String errorMsg;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Order getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(Order orderInfo) {
        this.orderInfo = orderInfo;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
