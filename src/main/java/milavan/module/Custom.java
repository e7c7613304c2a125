/*
 * An order party that fastjson fills from JSON and that Android can pass between components as a
 * Parcelable. The Parcel constructor reads the seven strings in the order writeToParcel writes
 * them. CREATOR is how the framework rebuilds instances.
 */
package milavan.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The sender or the receiver of an order.
 */
public class Custom implements Parcelable {
    /**
     * Parcel order follows this declaration order, so a new field must be added at the same
     * position in both the Parcel constructor and writeToParcel.
     */
    @JSONField(name = "name")       private String name;
    @JSONField(name = "phone")      private String phone;
    @JSONField(name = "address")    private String address;
    @JSONField(name = "avatar_url") private String avatarUrl;
    @JSONField(name = "prov_name")  private String provName;
    @JSONField(name = "city_name")  private String cityName;
    @JSONField(name = "area_name")  private String areaName;

    /**
     * fastjson needs this no-arg constructor to create instances before it sets the fields.
     */
    public Custom() {
    }

    /**
     * Reads must mirror writeToParcel exactly, because Parcel data carries no field names;
     * swapping two reads would put the phone into the name.
     */
    protected Custom(Parcel in) {
        name = in.readString();
        phone = in.readString();
        address = in.readString();
        avatarUrl = in.readString();
        provName = in.readString();
        cityName = in.readString();
        areaName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so absent fields come back as null.
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(address);
        dest.writeString(avatarUrl);
        dest.writeString(provName);
        dest.writeString(cityName);
        dest.writeString(areaName);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    /**
     * Android looks up this field by name to unparcel a Custom, so it must stay public, static and
     * named CREATOR.
     */
    public static final Creator<Custom> CREATOR = new Creator<Custom>() {
        @Override
        public Custom createFromParcel(Parcel in) {
            return new Custom(in);
        }

        @Override
        public Custom[] newArray(int size) {
            return new Custom[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getProvName() {
        return provName;
    }

    public void setProvName(String provName) {
        this.provName = provName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }
}
