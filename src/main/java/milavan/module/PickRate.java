/*
 * Carries one week's grab-rate figures from JSON, with the rate and count kept as the strings they
 * arrive as, and passes them through a Parcel. The two booleans go into the parcel as single
 * bytes. The Parcel constructor reads all five values in the order writeToParcel writes them, so
 * any change must be made on both sides.
 */
package milavan.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 接单率
 */
public class PickRate implements Parcelable {
    @JSONField(name = "reach")
    private boolean isReached;
    @JSONField(name = "is_current_week")
    private boolean isCurrentWeek;
    @JSONField(name = "grasp_rate")
    private String graspRate;
    @JSONField(name = "week_period")
    private String weekPeriod;
    @JSONField(name = "grasp_count")
    private String graspCount;

    protected PickRate(Parcel in) {
        // Any non-zero byte reads as true, and writeToParcel writes only 0x01 or 0x00.
        isReached = in.readByte() != 0x00;
        isCurrentWeek = in.readByte() != 0x00;
        graspRate = in.readString();
        weekPeriod = in.readString();
        graspCount = in.readString();
    }

    /**
     * Android looks up this field by the name CREATOR when it unparcels a PickRate.
     */
    public static final Creator<PickRate> CREATOR = new Creator<PickRate>() {
        @Override
        public PickRate createFromParcel(Parcel in) {
            return new PickRate(in);
        }

        @Override
        public PickRate[] newArray(int size) {
            return new PickRate[size];
        }
    };

    public String getGraspCount() {
        return graspCount;
    }

    public void setGraspCount(String graspCount) {
        this.graspCount = graspCount;
    }

    public PickRate() {
    }

    public String getWeekPeriod() {
        return weekPeriod;
    }

    public void setWeekPeriod(String weekPeriod) {
        this.weekPeriod = weekPeriod;
    }

    public String getGraspRate() {
        return graspRate;
    }

    public void setGraspRate(String graspRate) {
        this.graspRate = graspRate;
    }

    public boolean isCurrentWeek() {
        return isCurrentWeek;
    }

    public void setIsCurrentWeek(boolean isCurrentWeek) {
        this.isCurrentWeek = isCurrentWeek;
    }

    public boolean isReached() {
        return isReached;
    }

    public void setIsReached(boolean isReached) {
        this.isReached = isReached;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // isReached goes first and isCurrentWeek second, one byte each, which matches the read
        // order in the Parcel constructor.
        dest.writeByte((byte) (isReached ? 0x01 : 0x00));
        dest.writeByte((byte) (isCurrentWeek ? 0x01 : 0x00));
        dest.writeString(graspRate);
        dest.writeString(weekPeriod);
        dest.writeString(graspCount);
    }
}
