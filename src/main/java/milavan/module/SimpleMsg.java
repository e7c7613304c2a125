/*
 * Pairs a success flag with the message text of an operation result.
 */
package milavan.module;

/**
 * 操作提示信息
 */
public class SimpleMsg {

    private static final String REMOTE_SERVICE_ERROR = "remote service error";
    /**
     * A boxed Boolean, so it can be null as well as true or false.
     */
    private Boolean success;
    private String msg;

    public SimpleMsg(Boolean success, String msg) {
        this.success = success;
        this.msg = msg;
    }

    public String getMsg() {
        // Only the text "remote service error", in any letter case, is replaced with a localized
        // retry message. Any other value, null included, is returned unchanged.
        if (REMOTE_SERVICE_ERROR.equalsIgnoreCase(msg)) {
            return "服务异常，请稍后重试";
        }
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }
}
