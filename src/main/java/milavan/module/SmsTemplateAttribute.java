/*
 * A template parameter that fastjson fills and Android passes between components as a Parcelable.
 * writeToParcel writes the six strings first, then max, min and color as ints, and the Parcel
 * constructor reads them back in the same order.
 */
package milavan.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A parameter of an SMS template: the $title$ placeholder in the content and the value that
 * replaces it. Only CLIENT_EDITABLE_PARAMETER ones are edited by the courier.
 */
public class SmsTemplateAttribute implements Parcelable {
    /**
     * Compare valueType with this constant to tell numeric parameters from the others.
     */
    public static final String VALUETYPE_NUMBER = "NUMBER";

    @JSONField(name = "title")      private String title;
    @JSONField(name = "value")      private String value;
    @JSONField(name = "type")       private String type;
    @JSONField(name = "desp")       private String desp;
    @JSONField(name = "suffix")     private String suffix;
    @JSONField(name = "value_type") private String valueType;
    /**
     * max and min default to 0 when their keys are absent, so an attribute without limits has both
     * at 0.
     */
    @JSONField(name = "max")        private int max;
    @JSONField(name = "min")        private int min;
    /**
     * Held as an int; it is 0 when the key is missing.
     */
    @JSONField(name = "color")      private int color;

    public SmsTemplateAttribute() {
    }

    /**
     * Must read in writeToParcel's order, strings before ints; reading an int where a string was
     * written would shift every later field.
     */
    protected SmsTemplateAttribute(Parcel in) {
        title = in.readString();
        value = in.readString();
        type = in.readString();
        desp = in.readString();
        suffix = in.readString();
        valueType = in.readString();
        max = in.readInt();
        min = in.readInt();
        color = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(value);
        dest.writeString(type);
        dest.writeString(desp);
        dest.writeString(suffix);
        dest.writeString(valueType);
        // The ints follow the strings, and this max, min, color order must match the constructor's
        // reads.
        dest.writeInt(max);
        dest.writeInt(min);
        dest.writeInt(color);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The static CREATOR the framework uses to rebuild an attribute, for example when a list of
     * them is passed in an Intent.
     */
    public static final Creator<SmsTemplateAttribute> CREATOR = new Creator<SmsTemplateAttribute>() {
        @Override
        public SmsTemplateAttribute createFromParcel(Parcel in) {
            return new SmsTemplateAttribute(in);
        }

        @Override
        public SmsTemplateAttribute[] newArray(int size) {
            return new SmsTemplateAttribute[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    /**
     * This class does not check the value against min, max or valueType; any string is stored.
     */
    public void setValue(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDesp() {
        return desp;
    }

    public void setDesp(String desp) {
        this.desp = desp;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
