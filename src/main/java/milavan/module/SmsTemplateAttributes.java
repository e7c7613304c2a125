/*
 * Wraps the array of named parameters belonging to an SMS template. fastjson fills it from the
 * sms_template_attribute key, and it is copied through a Parcel as a typed array.
 */
package milavan.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class SmsTemplateAttributes implements Parcelable{

    @JSONField(name = "sms_template_attribute")  private SmsTemplateAttribute[] parameters;          /* 模板属性 */

    public SmsTemplateAttributes() {

    }

    /**
     * createTypedArray rebuilds each element with SmsTemplateAttribute.CREATOR and returns null
     * when a null array was written, so parameters can be null after a round trip.
     */
    protected SmsTemplateAttributes(Parcel in) {
        parameters = in.createTypedArray(SmsTemplateAttribute.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(parameters, flags);
    }

    public static final Creator<SmsTemplateAttributes> CREATOR = new Creator<SmsTemplateAttributes>() {
        @Override
        public SmsTemplateAttributes createFromParcel(Parcel in) {
            return new SmsTemplateAttributes(in);
        }

        @Override
        public SmsTemplateAttributes[] newArray(int size) {
            return new SmsTemplateAttributes[size];
        }
    };

    public SmsTemplateAttribute[] getParameters() {
        return parameters;
    }

    public void setParameters(SmsTemplateAttribute[] parameters) {
        this.parameters = parameters;
    }
}
