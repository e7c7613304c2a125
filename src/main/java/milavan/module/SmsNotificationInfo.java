/*
 * Carries one SMS notification record: a tracking number, the receiver's phone, name and address,
 * and whether sending failed with its reason. fastjson fills the fields from the JSON keys named
 * in the annotations. The Parcelable methods copy a record field by field into and out of a
 * Parcel, so it can travel in a Bundle or Intent. mock builds a randomised sample record.
 */
package milavan.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Random;

public class SmsNotificationInfo implements Parcelable {
    @JSONField(name = "id")             private long    smsNotificationId;      /* id */
    @JSONField(name = "mail_no")        private String  mailNo;                 /* 运单号 */
    @JSONField(name = "phone")          private String  receiverPhone;          /* 手机号 */
    @JSONField(name = "receiver_name")  private String  receiverName;           /* 姓名 */
    @JSONField(name = "address")        private String  receiverAddress;        /* 地址 */
    @JSONField(name = "failed")         private boolean failed;                 /* 是否失败 */
    @JSONField(name = "failed_desc")    private String  failedDesc;             /* 失败原因 */

    /**
     * The platform calls createFromParcel to rebuild a record from data written by writeToParcel.
     */
    public static final Creator<SmsNotificationInfo> CREATOR = new Creator<SmsNotificationInfo>() {
        @Override
        public SmsNotificationInfo createFromParcel(Parcel in) {
            return new SmsNotificationInfo(in);
        }

        @Override
        public SmsNotificationInfo[] newArray(int size) {
            return new SmsNotificationInfo[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding or reordering a
     * field means changing both methods together, or later values shift into the wrong fields.
     */
    protected SmsNotificationInfo(Parcel in) {
        smsNotificationId = in.readLong();
        mailNo = in.readString();
        receiverPhone = in.readString();
        receiverName = in.readString();
        receiverAddress = in.readString();
        // The flag is stored inverted: a byte of 0 means failed, so writeToParcel must keep
        // writing 0 for true.
        failed = in.readByte() == 0;
        failedDesc = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(smsNotificationId);
        dest.writeString(mailNo);
        dest.writeString(receiverPhone);
        dest.writeString(receiverName);
        dest.writeString(receiverAddress);
        // Writes 0 for a failed record and 1 otherwise, mirroring the read in the Parcel
        // constructor.
        dest.writeByte((byte) (failed ? 0 : 1));
        dest.writeString(failedDesc);
    }

    public long getSmsNotificationId() {
        return smsNotificationId;
    }

    public void setSmsNotificationId(long smsNotificationId) {
        this.smsNotificationId = smsNotificationId;
    }

    public String getMailNo() {
        return mailNo;
    }

    public void setMailNo(String mailNo) {
        this.mailNo = mailNo;
    }

    public String getReceiverPhone() {
        return receiverPhone;
    }

    public void setReceiverPhone(String receiverPhone) {
        this.receiverPhone = receiverPhone;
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

    public boolean isFailed() {
        return failed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public String getFailedDesc() {
        return failedDesc;
    }

    public void setFailedDesc(String failedDesc) {
        this.failedDesc = failedDesc;
    }

    /**
     * The id, tracking number and phone come from a Random seeded with the current time, so two
     * calls in the same millisecond return identical values. nextInt spans the whole int range, so
     * the numeric strings can be negative, e.g. "-1203". failed is a coin flip.
     */
    public static SmsNotificationInfo mock() {
        SmsNotificationInfo mock = new SmsNotificationInfo();
        Random random = new Random(System.currentTimeMillis());
        mock.smsNotificationId = random.nextLong();
        mock.mailNo = Integer.toString(random.nextInt());
        mock.receiverName = "王大锤";
        mock.receiverPhone = Integer.toString(random.nextInt());
        mock.receiverAddress = "示例区测试大道示例路100号示例园区2号楼3，101-102室";
        mock.failed = random.nextBoolean();
        mock.failedDesc = "发送失败";
        return mock;
    }

    private SmsNotificationInfo() {}
}
