/*
 * Holds an SMS or app-push message template: text with $name$ placeholders, ids, a title and a set
 * of named parameters, plus local fields such as colour, creation time and a section-header flag.
 * fastjson maps the annotated fields from JSON. The Parcel constructor and writeToParcel copy the
 * same fields in the same order. getRealContent produces the final message by putting each
 * parameter's value into the text.
 */
package milavan.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class SmsTemplate implements Parcelable {
    public static final String TEMPLATE_VERSION     = "template_version";
    public static final String TEMPLATELISTINFO     = "template_list_info";

    @JSONField(name = "content")     private String  content;                        /* 内容 */
    @JSONField(name = "template_id") private String  templateId;                     /* 模板id */
    @JSONField(name = "title")       private String  title;                          /* 标题 */
    @JSONField(name = "parameters")  private SmsTemplateAttributes parameters;       /* 参数 */

    private String  templatePrivateId;               /* 模板私有id */
    private String  templateName;                    /* 模板名称 */
    private long    createTime;                      /* 创建时间 */
    private int     color;                           /* 颜色 */
    /**
     * Not written to a Parcel, so a template rebuilt from a Parcel always has this false.
     */
    private boolean isSectionHeader;                 /* 是否是头结点 */

    @JSONField(name = "type")        private String  type;                           /* SMS短信  APP推送*/

    public SmsTemplate() {}

    /**
     * Reads in the same order writeToParcel writes. parameters may come back null, since
     * writeParcelable records a null and readParcelable returns it.
     */
    protected SmsTemplate(Parcel in) {
        content = in.readString();
        templateId = in.readString();
        title = in.readString();
        parameters = in.readParcelable(SmsTemplateAttributes.class.getClassLoader());
        templatePrivateId = in.readString();
        templateName = in.readString();
        createTime = in.readLong();
        color = in.readInt();
        type = in.readString();
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public SmsTemplateAttributes getParameters() {
        return parameters;
    }

    public void setParameters(SmsTemplateAttributes parameters) {
        this.parameters = parameters;
    }

    public String getTemplatePrivateId() {
        return templatePrivateId;
    }

    public void setTemplatePrivateId(String templatePrivateId) {
        this.templatePrivateId = templatePrivateId;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean isSectionHeader() {
        return isSectionHeader;
    }

    public void setIsSectionHeader(boolean isSectionHeader) {
        this.isSectionHeader = isSectionHeader;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(templateId);
        dest.writeString(title);
        dest.writeParcelable(parameters, flags);
        dest.writeString(templatePrivateId);
        dest.writeString(templateName);
        dest.writeLong(createTime);
        dest.writeInt(color);
        dest.writeString(type);
    }

    /**
     * The platform uses this to rebuild templates from a Parcel, including inside typed arrays and
     * lists.
     */
    public static final Creator<SmsTemplate> CREATOR = new Creator<SmsTemplate>() {
        @Override
        public SmsTemplate createFromParcel(Parcel in) {
            return new SmsTemplate(in);
        }

        @Override
        public SmsTemplate[] newArray(int size) {
            return new SmsTemplate[size];
        }
    };

    /**
     * Replaces every $title$ in content with that parameter's value, one parameter at a time. For
     * example, content "Code $code$" with title "code" and value "8812" gives "Code 8812".
     * Placeholders with no matching parameter stay in the text. Each pass works on the result of
     * the last, so a value containing another parameter's $title$ is replaced by a later pass.
     * parameters and its array must be non-null, or the loop throws.
     */
    public String getRealContent() {
        String realContent = content;
        for (SmsTemplateAttribute param : parameters.getParameters()) {
            // The title and the value are matched and inserted literally. A null value throws.
            realContent = realContent.replace("$" + param.getTitle() + "$", param.getValue());
        }
        return realContent;
    }
}
