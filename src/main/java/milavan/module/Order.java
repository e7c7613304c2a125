/*
 * Holds one delivery task as fastjson maps it from JSON through the JSONField names, and passes it
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must list
 * the same fields in the same order with the same types. Dates travel as epoch milliseconds, with
 * -1 standing for null. Several getters return a default instead of null text, and two methods
 * work out pickup timing from applyOrderTime, takePackageTime and predictGotDate. Equality and
 * hashing use only orderId.
 */
package milavan.module;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

/**
 * 任务单
 */
public class Order implements Parcelable {

    // 验证状态值
    public final static String VALIDATE_STATUS_FAILED = "0"; // 未通过
    /**
     * validateStatusCode is also a String, so it must be compared with these codes using equals,
     * not ==.
     */
    public final static String VALIDATE_STATUS_DOING = "1"; // 验证中
    public final static String VALIDATE_STATUS_SUCCESS = "2"; // 通过验证
    public static final String VALIDATE_STATUS_GONE = "99"; // 订单已被删除


    /**
     * These int values are compared against orderType, which holds the same int codes.
     */
    public final static int ORDERTYPE_COMPANY = 11; // 来自合作商订单
    public final static int ORDERTYPE_GRASP = 10; // 来自抢单大厅

    @JSONField(name = "order_id")
    private java.lang.String orderId; // 运单编号
    @JSONField(name = "order_type")
    private int orderType; // .11合作商订单 .10抢单订单
    @JSONField(name = "time_type")
    private int serviceType; // 服务类型选择时效 1-急速 2-趁早 3-准时达

    @JSONField(name = "create_time")
    private java.util.Date createTime; // 创建时间
    @JSONField(name = "apply_order_time")
    private java.util.Date applyOrderTime; // 接单时间
    @JSONField(name = "take_package_time")
    private java.util.Date takePackageTime; // 拿件时间
    @JSONField(name = "submit_mailno_time")
    private java.util.Date submitMailnoTime; // 提交时间

    @JSONField(name = "sender")
    private Custom sender; // 寄件人
    @JSONField(name = "receiver")
    private Custom receiver; // 收件人

    @JSONField(name = "source_address")
    private java.lang.String sourceAddress; // 起始地址
    @JSONField(name = "receiver_address")
    private java.lang.String receiverAddress; // 结束地址
    @JSONField(name = "package_detail")
    private java.lang.String packageDetail; // 包裹详情
    @JSONField(name = "package_type")
    private java.lang.String packageType; // 快递类型：文件、蔬菜、水果...
    @JSONField(name = "package_image_url")
    private java.lang.String packageImageUrl; // 快递图片
    @JSONField(name = "package_mail_no")
    private java.lang.String packageMailNo; // 快递单号
    @JSONField(name = "package_cp_name")
    private java.lang.String packageCpName; //快递公司名称
    @JSONField(name = "price")
    private double price; // 原薪酬
    @JSONField(name = "added_price")
    private double addedPrice; //追加薪酬
    @JSONField(name = "real_price")
    private double realPrice; //实得薪酬
    @JSONField(name = "reward")
    private double reward; // 奖励费用
    @JSONField(name = "reward_desc")
    private java.lang.String rewardDesc; //奖励描述
    @JSONField(name = "punishment")
    private double punishment; //错误扣除薪酬
    @JSONField(name = "order_status")
    private long orderStatus; //订单状态
    // （ -3淘宝逆向 | -2联系不上买家 | -1商品缺货|1待接单|2抢单中|3已接单（拿件|4已接单（已拿件）|5已提交）
    @JSONField(name = "order_status_desc")
    private String orderStatusDesc;
    @JSONField(name = "sender_id")
    private String senderId; //发单员id
    @JSONField(name = "user_id")
    private java.lang.String userId;  //抢单员id
    @JSONField(name = "has_finished")
    private boolean hasFinished; //取件是否完成

    @JSONField(name = "pay_state")
    private int payState; //发单员是否支付款项

    /**
     * isTakePackageOnTime adds this to applyOrderTime's milliseconds, so it is used as a span in
     * milliseconds. It is the only mapped value here with no JSONField name.
     */
    private long predictGotDate;//预计时长，从接单时间算起

    @JSONField(name = "source_type")
    private int sourceType;
    @JSONField(name = "poi")
    private String poi;

    @JSONField(name = "validate_status_code")
    private String validateStatusCode; // 订单验证状态: 0-未通过 1-验证中 2-通过验证
    @JSONField(name = "validate_status_desc")
    private String validateStatusDesc; // 验证的文字描述

    public String getValidateStatusCode() {
        return validateStatusCode;
    }

    public void setValidateStatusCode(String validateStatusCode) {
        this.validateStatusCode = validateStatusCode;
    }

    public String getValidateStatusDesc() {
        return validateStatusDesc;
    }

    public void setValidateStatusDesc(String validateStatusDesc) {
        this.validateStatusDesc = validateStatusDesc;
    }

    public Order() {
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them. Dates come after senderId, and
     * the two validate fields come just before sourceType, which is last.
     */
    protected Order(Parcel in) {
        // Each read must use the type that was written, readInt for writeInt and so on. A single
        // mismatch shifts every field read after it.
        orderId = in.readString();
        orderType = in.readInt();
        serviceType = in.readInt();
        // Nested Custom objects are read with Custom's class loader. A null written by
        // writeParcelable comes back as null.
        sender = in.readParcelable(Custom.class.getClassLoader());
        receiver = in.readParcelable(Custom.class.getClassLoader());
        sourceAddress = in.readString();
        receiverAddress = in.readString();
        packageDetail = in.readString();
        packageType = in.readString();
        packageImageUrl = in.readString();
        packageMailNo = in.readString();
        packageCpName = in.readString();
        price = in.readDouble();
        addedPrice = in.readDouble();
        realPrice = in.readDouble();
        reward = in.readDouble();
        rewardDesc = in.readString();
        punishment = in.readDouble();
        orderStatus = in.readLong();
        userId = in.readString();
        // hasFinished is sent as one byte: 1 reads as true and any other value as false.
        hasFinished = in.readByte() == 1;
        senderId = in.readString();
        // Each date arrives as a long of epoch milliseconds. -1 is the null marker from
        // writeToParcel, so a missing time stays null instead of becoming a real Date.
        long apply = in.readLong();
        applyOrderTime = apply == -1 ? null : new Date(apply);
        long creat = in.readLong();
        createTime = creat == -1 ? null : new Date(creat);
        long takepackage = in.readLong();
        takePackageTime = takepackage == -1 ? null : new Date(takepackage);
        long submit = in.readLong();
        submitMailnoTime = submit == -1 ? null : new Date(submit);
        orderStatusDesc = in.readString();
        payState = in.readInt();
        poi = in.readString();
        predictGotDate = in.readLong();
        // The two validate fields are followed only by sourceType. New fields must go after it on
        // both sides.
        validateStatusCode = in.readString();
        validateStatusDesc = in.readString();
        sourceType = in.readInt();
    }

    /**
     * 运单编号
     * @return orderId   运单编号
     */
    public java.lang.String getOrderId() {
        return orderId;
    }

    /**
     * 运单编号
     * @param  orderId  运单编号
     */
    public void setOrderId(java.lang.String orderId) {
        this.orderId = orderId;
    }

    /**
     * .11合作商订单 .10抢单订单
     * @return orderType   .11合作商订单 .10抢单订单
     */
    public int getOrderType() {
        return orderType;
    }

    /**
     * .11合作商订单 .10抢单订单
     * @param  orderType  .11合作商订单 .10抢单订单
     */
    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }


    /**
     * 服务类型选择时效
     * 1-急速
     * 2-趁早
     * 3-准时达
     *
     * @return 服务类型选择时效
     */
    public int getServiceType() {
        return serviceType;
    }

    /**
     * 服务类型选择时效
     * 1-急速
     * 2-趁早
     * 3-准时达
     *
     * @param serviceType 服务类型选择时效
     */
    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    /**
     * 创建时间
     * @return createTime   创建时间
     */
    public java.util.Date getCreateTime() {
        return createTime;
    }

    /**
     * 创建时间
     * @param  createTime  创建时间
     */
    public void setCreateTime(java.util.Date createTime) {
        this.createTime = createTime;
    }

    /**
     * 接单时间
     * @return applyOrderTime   接单时间
     */
    public java.util.Date getApplyOrderTime() {
        return applyOrderTime;
    }

    /**
     * 接单时间
     * @param  applyOrderTime  接单时间
     */
    public void setApplyOrderTime(java.util.Date applyOrderTime) {
        this.applyOrderTime = applyOrderTime;
    }

    /**
     * 拿件时间
     * @return takePackageTime   拿件时间
     */
    public java.util.Date getTakePackageTime() {
        return takePackageTime;
    }

    /**
     * 拿件时间
     * @param  takePackageTime  拿件时间
     */
    public void setTakePackageTime(java.util.Date takePackageTime) {
        this.takePackageTime = takePackageTime;
    }

    /**
     * 提交时间
     * @return submitMailnoTime   提交时间
     */
    public java.util.Date getSubmitMailnoTime() {
        return submitMailnoTime;
    }

    /**
     * 提交时间
     * @param  submitMailnoTime  提交时间
     */
    public void setSubmitMailnoTime(java.util.Date submitMailnoTime) {
        this.submitMailnoTime = submitMailnoTime;
    }

    /**
     * 寄件人
     * @return sender   寄件人
     */
    public Custom getSender() {
        return sender;
    }

    /**
     * 寄件人
     * @param  sender  寄件人
     */
    public void setSender(Custom sender) {
        this.sender = sender;
    }

    /**
     * 收件人
     * @return receiver   收件人
     */
    public Custom getReceiver() {
        return receiver;
    }

    /**
     * 收件人
     * @param  receiver  收件人
     */
    public void setReceiver(Custom receiver) {
        this.receiver = receiver;
    }

    /**
     * 起始地址
     * @return sourceAddress   起始地址
     */
    public java.lang.String getSourceAddress() {
        return sourceAddress;
    }

    /**
     * 起始地址
     * @param  sourceAddress  起始地址
     */
    public void setSourceAddress(java.lang.String sourceAddress) {
        this.sourceAddress = sourceAddress;
    }

    /**
     * 结束地址
     * @return receiverAddress   结束地址
     */
    public java.lang.String getReceiverAddress() {
        return receiverAddress;
    }

    /**
     * 结束地址
     * @param  receiverAddress  结束地址
     */
    public void setReceiverAddress(java.lang.String receiverAddress) {
        this.receiverAddress = receiverAddress;
    }


    /**
     *
     * @return packageDetail   详情
     */
    public java.lang.String getPackageDetail() {
        return packageDetail;
    }

    /**
     *
     * @param  packageDetail  详情
     */
    public void setPackageDetail(java.lang.String packageDetail) {
        this.packageDetail = packageDetail;
    }

    /**
     * 快递类型：文件、蔬菜、水果...
     * @return packageType   快递类型：文件、蔬菜、水果...
     */
    public java.lang.String getPackageType() {
        // Returns an empty string instead of null, so callers can use the text without a null
        // check.
        return packageType == null ? "" : packageType;
    }

    /**
     * 快递类型：文件、蔬菜、水果...
     * @param  packageType  快递类型：文件、蔬菜、水果...
     */
    public void setPackageType(java.lang.String packageType) {
        this.packageType = packageType;
    }

    /**
     * 快递图片
     * @return packageImageUrl   快递图片
     */
    public java.lang.String getPackageImageUrl() {
        return packageImageUrl;
    }

    /**
     * 快递图片
     * @param  packageImageUrl  快递图片
     */
    public void setPackageImageUrl(java.lang.String packageImageUrl) {
        this.packageImageUrl = packageImageUrl;
    }

    /**
     * 快递单号
     * @return packageMailNo   快递单号
     */
    public java.lang.String getPackageMailNo() {
        // As with getPackageType, a null value comes back as an empty string.
        return packageMailNo == null ? "" : packageMailNo;
    }

    /**
     * 快递单号
     * @param  packageMailNo  快递单号
     */
    public void setPackageMailNo(java.lang.String packageMailNo) {
        this.packageMailNo = packageMailNo;
    }

    /**
     * 快递公司名
     * @return packageCpName   快递公司名
     */
    public java.lang.String getPackageCpName() {
        // TextUtils.isEmpty is true for both null and an empty string, so either one yields the
        // fixed fallback label. Any other value, even blank spaces, is returned as it is.
        return TextUtils.isEmpty(packageCpName) ? "未知物流" : packageCpName;
    }

    /**
     * 快递公司名
     * @param  packageCpName  快递公司名
     */
    public void setPackageCpName(java.lang.String packageCpName) {
        this.packageCpName = packageCpName;
    }

    /**
     * 原薪酬
     * @return price   原薪酬
     */
    public double getPrice() {
        return price;
    }

    /**
     * 原薪酬
     * @param  price  原薪酬
     */
    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * 追加薪酬
     * @return addedPrice   追加薪酬
     */
    public double getAddedPrice() {
        return addedPrice;
    }

    /**
     * 追加薪酬
     * @param  addedPrice  追加薪酬
     */
    public void setAddedPrice(double addedPrice) {
        this.addedPrice = addedPrice;
    }

    /**
     * 实得薪酬
     * @return realPrice   实得薪酬
     */
    public double getRealPrice() {
        return realPrice;
    }

    /**
     * 实得薪酬
     * @param  realPrice  实得薪酬
     */
    public void setRealPrice(double realPrice) {
        this.realPrice = realPrice;
    }

    /**
     * 奖励费用
     * @return reward   奖励费用
     */
    public double getReward() {
        return reward;
    }

    /**
     * 奖励费用
     * @param  reward  奖励费用
     */
    public void setReward(double reward) {
        this.reward = reward;
    }

    /**
     * 奖励费用描述
     * @return rewardDesc   奖励费用描述
     */
    public java.lang.String getRewardDesc() {
        // A null description is returned as an empty string.
        return rewardDesc == null ? "" : rewardDesc;
    }

    /**
     * 奖励费用描述
     * @param  rewardDesc  奖励费用描述
     */
    public void setRewardDesc(java.lang.String rewardDesc) {
        this.rewardDesc = rewardDesc;
    }

    /**
     * 错误扣款情况
     * @return punishment   错误扣款情况
     */
    public double getPunishment() {
        return punishment;
    }

    /**
     * 错误扣款情况
     * @param  punishment  错误扣除薪酬
     */
    public void setPunishment(double punishment) {
        this.punishment = punishment;
    }

    /**
     * 订单状态
     * (-3淘宝逆向|-2联系不上买家|-1商品缺货|1待接单|2抢单中|3已接单（拿件|4已接单（已拿件）|5已提交)
     * @return orderStatus   订单状态
     */
    public long getOrderStatus() {
        return orderStatus;
    }

    /**
     * 订单状态
     * (-3淘宝逆向|-2联系不上买家|-1商品缺货|1待接单|2抢单中|3已接单（拿件|4已接单（已拿件）|5已提交)
     * @param  orderStatus  订单状态
     */
    public void setOrderStatus(long orderStatus) {
        this.orderStatus = orderStatus;
    }

    /**
     * 抢单员id
     * @return userId   抢单员id
     */
    public java.lang.String getUserId() {
        return userId;
    }

    /**
     * 抢单员id
     * @param  userId  抢单员id
     */
    public void setUserId(java.lang.String userId) {
        this.userId = userId;
    }

    /**
     * 通过运单编号去判断
     */
    @Override
    public boolean equals(Object obj) {
        // Two orders are equal when their orderIds match, whatever their other fields hold.
        // Because the check uses instanceof, subclasses are accepted too.
        if (obj instanceof Order) {
            Order order = (Order) obj;
            return orderId.equals(order.orderId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A null orderId hashes to 0. Otherwise the hash follows orderId, which keeps it
        // consistent with equals, so hash-based collections treat orders with the same id as one
        // entry.
        return orderId == null ? 0 : orderId.hashCode();
    }


    public boolean getHasFinished() {
        return hasFinished;
    }

    public void setHasFinished(final boolean hasFinished) {
        this.hasFinished = hasFinished;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public int getPayState() {
        return payState;
    }

    public void setPayState(int payState) {
        this.payState = payState;
    }

    public long getPredictGotDate() {
        return predictGotDate;
    }

    public void setPredictGotDate(long predictGotDate) {
        this.predictGotDate = predictGotDate;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content mask is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order and types here define the parcel layout, and the Parcel constructor
        // reads it back one for one. A new field must go in the same position on both sides.
        dest.writeString(orderId);
        dest.writeInt(orderType);
        dest.writeInt(serviceType);
        // flags is passed on to the nested Custom writes.
        dest.writeParcelable(sender, flags);
        dest.writeParcelable(receiver, flags);
        dest.writeString(sourceAddress);
        dest.writeString(receiverAddress);
        dest.writeString(packageDetail);
        dest.writeString(packageType);
        dest.writeString(packageImageUrl);
        dest.writeString(packageMailNo);
        dest.writeString(packageCpName);
        dest.writeDouble(price);
        dest.writeDouble(addedPrice);
        dest.writeDouble(realPrice);
        dest.writeDouble(reward);
        dest.writeString(rewardDesc);
        dest.writeDouble(punishment);
        dest.writeLong(orderStatus);
        dest.writeString(userId);
        dest.writeByte((byte )(hasFinished ? 1 : 0));
        dest.writeString(senderId);
        // A null date is written as -1; otherwise its getTime() milliseconds are written.
        dest.writeLong(applyOrderTime == null ? -1 : applyOrderTime.getTime());
        dest.writeLong(createTime == null ? -1 : createTime.getTime());
        dest.writeLong(takePackageTime == null ? -1 : takePackageTime.getTime());
        dest.writeLong(submitMailnoTime == null ? -1 : submitMailnoTime.getTime());
        dest.writeString(orderStatusDesc);
        dest.writeInt(payState);
        dest.writeString(poi);
        dest.writeLong(predictGotDate);
        dest.writeString(validateStatusCode);
        dest.writeString(validateStatusDesc);
        dest.writeInt(sourceType);
    }

    // 生成静态的创建器的实例
    public static final Creator<Order> CREATOR = new Creator<Order>() {

        // Android finds this field by the name CREATOR and uses it to rebuild an Order through the
        // Parcel constructor.
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            // Gives Parcel an array of the requested size for typed array reads.
            return new Order[size];
        }
    };

    public String getOrderStatusDesc() {
        return orderStatusDesc;
    }

    public void setOrderStatusDesc(String orderStatusDesc) {
        this.orderStatusDesc = orderStatusDesc;
    }

    /**
     * Returns false when applyOrderTime is missing. Otherwise the deadline is applyOrderTime plus
     * predictGotDate, and the pickup moment is takePackageTime, or the current time if the package
     * has not been taken yet. A pickup exactly at the deadline still counts as on time. Example:
     * an order accepted at 1,000,000 ms with predictGotDate 1,800,000 has a deadline of 2,800,000.
     * A pickup at 2,500,000 returns true, and one at 3,000,000 returns false.
     */
    public boolean isTakePackageOnTime() {
        if (applyOrderTime != null) {
            // With no pickup recorded yet, the result can change from true to false once the clock
            // passes the deadline.
            long t = takePackageTime == null ? new Date().getTime() : takePackageTime.getTime();
            long predict = applyOrderTime.getTime() + predictGotDate;
            return t <= predict;
        }
        return false;
    }

    /**
     * Formats the span from applyOrderTime to takePackageTime as hours:minutes:seconds, or returns
     * an empty string if either time is missing. Example: 3,725,400 ms becomes 3725 seconds. That
     * gives seconds 5, then 62 minutes gives minutes 2, then 1 hour, so the result is "01:02:05".
     */
    public String getTakePackageDurationDesc() {
        if (applyOrderTime != null && takePackageTime != null) {
            // Integer division drops any leftover milliseconds.
            long duration = (takePackageTime.getTime() - applyOrderTime.getTime()) / 1000;
            long seconds = duration % 60;
            duration = duration / 60;
            long minutes = duration % 60;
            duration = duration / 60;
            // Hours are not reduced modulo 24, so a 30-hour span shows as "30:00:00".
            return String.format("%02d:%02d:%02d", duration, minutes, seconds);
        }
        return "";
    }

    /**
     * 获得实际收入
     */
    public double getRealIncome() {
        // The result is realPrice plus addedPrice plus reward. price and punishment are not part
        // of the sum. Example: realPrice 8.0, addedPrice 2.0 and reward 1.5 give 11.5.
        double addPrice = 0;
        try {
            addPrice = Double.valueOf(addedPrice);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return realPrice + addPrice + reward;
    }

    public String getPoi() {
        return poi;
    }

    public void setPoi(String poi) {
        this.poi = poi;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }
}
