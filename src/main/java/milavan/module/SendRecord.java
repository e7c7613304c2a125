/*
 * One entry of send history built from a template. It holds the content, title, template name and
 * colour, total and failed counts, the creation time, a time description string and a section
 * flag. fastjson fills the annotated fields from their JSON keys. The object moves between
 * components as a Parcelable whose constructor reads its ten fields in exactly the order
 * writeToParcel writes them.
 */
package milavan.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 发送历史
 */
public class SendRecord implements Parcelable {
    @JSONField(name = "child_template_context")
    private String context;
    @JSONField(name = "child_template_name")
    private String templateTitle;
    @JSONField(name = "failed_num")
    private int failedNum;
    /**
     * Kept as the raw long from gmt_create. This class does no date conversion, and timeDesc is a
     * separate string.
     */
    @JSONField(name = "gmt_create")
    private long createTime;
    @JSONField(name = "template_name")
    private String templateName;
    @JSONField(name = "total_num")
    private int totalNum;
    @JSONField(name = "id")
    private long id;
    @JSONField(name = "template_color")
    private int templateColor;

    @JSONField(name = "time_desc")
    private String timeDesc;

    /**
     * The only field with no JSON name. Within this class it changes only through setIsSection,
     * and it is parceled as the last byte.
     */
    private boolean isSection;

    public SendRecord() {
    }

    /**
     * Reads must follow the order and types of writeToParcel. A field added on one side only makes
     * every later value come from the wrong bytes.
     */
    protected SendRecord(Parcel in) {
        context = in.readString();
        templateTitle = in.readString();
        failedNum = in.readInt();
        createTime = in.readLong();
        templateName = in.readString();
        totalNum = in.readInt();
        id = in.readLong();
        templateColor = in.readInt();
        timeDesc = in.readString();
        // Any non-zero byte reads as true.
        isSection = in.readByte() != 0x00;
    }

    /**
     * Android unparcels SendRecord through this field, which it finds by the name CREATOR.
     */
    public static final Creator<SendRecord> CREATOR = new Creator<SendRecord>() {
        @Override
        public SendRecord createFromParcel(Parcel in) {
            return new SendRecord(in);
        }

        @Override
        public SendRecord[] newArray(int size) {
            return new SendRecord[size];
        }
    };

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getTemplateTitle() {
        return templateTitle;
    }

    public void setTemplateTitle(String templateTitle) {
        this.templateTitle = templateTitle;
    }

    public int getFailedNum() {
        return failedNum;
    }

    public void setFailedNum(int failedNum) {
        this.failedNum = failedNum;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getTemplateColor() {
        return templateColor;
    }

    public void setTemplateColor(int templateColor) {
        this.templateColor = templateColor;
    }

    public boolean isSection() {
        return isSection;
    }

    public void setIsSection(boolean isSection) {
        this.isSection = isSection;
    }

    public String getTimeDesc() {
        return timeDesc;
    }

    public void setTimeDesc(String timeDesc) {
        this.timeDesc = timeDesc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(context);
        dest.writeString(templateTitle);
        dest.writeInt(failedNum);
        dest.writeLong(createTime);
        dest.writeString(templateName);
        dest.writeInt(totalNum);
        dest.writeLong(id);
        dest.writeInt(templateColor);
        dest.writeString(timeDesc);
        dest.writeByte((byte) (isSection ? 0x01 : 0x00));
    }
}
