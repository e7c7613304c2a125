/*
 * Wraps an Order with a cancel flag, an evaluate flag and a predicted duration, as mapped from
 * JSON, and passes the whole group through a Parcel. cancel and witherEvaluate stay as raw strings
 * and become booleans only in their is-getters.
 */
package milavan.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 订单详情
 */
public class OrderDetail implements Parcelable {
    @JSONField(name = "cancel")
    private String cancel;
    @JSONField(name = "order_info")
    private Order orderInfo;
    @JSONField(name = "wither_evaluate")
    private String witherEvaluate;

    @JSONField(name = "predict_got_date")
    private long predictGotDate;//预计时长

    public OrderDetail() {
    }

    /**
     * Reads back in the order writeToParcel writes: cancel, the nested Order, witherEvaluate, then
     * predictGotDate.
     */
    protected OrderDetail(Parcel in) {
        cancel = in.readString();
        // The nested Order is rebuilt with Order's class loader through Order.CREATOR, and a null
        // orderInfo stays null.
        orderInfo = in.readParcelable(Order.class.getClassLoader());
        witherEvaluate = in.readString();
        predictGotDate = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cancel);
        dest.writeParcelable(orderInfo, flags);
        dest.writeString(witherEvaluate);
        dest.writeLong(predictGotDate);
    }

    // 生成静态的创建器的实例
    public static final Creator<OrderDetail> CREATOR = new Creator<OrderDetail>() {

        @Override
        public OrderDetail createFromParcel(Parcel in) {
            return new OrderDetail(in);
        }

        @Override
        public OrderDetail[] newArray(int size) {
            return new OrderDetail[size];
        }
    };

    public boolean isCancel() {
        // True only for the text "true" in any letter case. null, "1" or "yes" all give false.
        return "true".equalsIgnoreCase(cancel);
    }

    public void setCancel(String cancel) {
        this.cancel = cancel;
    }

    public Order getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(Order orderInfo) {
        this.orderInfo = orderInfo;
    }

    public boolean isWitherEvaluate() {
        return "true".equalsIgnoreCase(witherEvaluate);
    }

    public void setWitherEvaluate(String witherEvaluate) {
        this.witherEvaluate = witherEvaluate;
    }

    /**
     * This value is separate from Order.predictGotDate, and neither class copies one into the
     * other.
     */
    public long getPredictGotDate() {
        return predictGotDate;
    }

    public void setPredictGotDate(long predictGotDate) {
        this.predictGotDate = predictGotDate;
    }
}
