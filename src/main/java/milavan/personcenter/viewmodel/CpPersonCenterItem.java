/*
 * Holds the data for one row of the person-center list (a title, a deposit amount, a navigation
 * target and two display flags) and can be passed between components as an Android Parcel. The
 * Parcel constructor must read fields in exactly the order writeToParcel writes them: title,
 * checkbox flag, gap flag, deposit, nav URL.
 */
package milavan.personcenter.viewmodel;

import android.os.Parcel;
import android.os.Parcelable;

public class CpPersonCenterItem implements Parcelable {
    private String  title;

    private boolean showCheckbox;
    private boolean showGap;
    private String  totalDeposit;//全部给钱

    private String  navUrl;

    public CpPersonCenterItem() {
    }
    /**
     * Rebuilds an item from a parcel; each boolean arrives as an int, and any value other than 1
     * reads as false.
     */
    protected CpPersonCenterItem(Parcel in) {
        title = in.readString();
        showCheckbox = in.readInt() == 1;
        showGap = in.readInt() == 1;
        totalDeposit = in.readString();
        navUrl = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNavUrl() {
        return navUrl;
    }

    public void setNavUrl(String navUrl) {
        this.navUrl = navUrl;
    }

    public boolean isShowCheckbox() {
        return showCheckbox;
    }

    public void setShowCheckbox(boolean showCheckbox) {
        this.showCheckbox = showCheckbox;
    }

    public boolean isShowGap() {
        return showGap;
    }

    public void setShowGap(boolean showGap) {
        this.showGap = showGap;
    }

    public String getTotalDeposit() {
        // Returns an empty string instead of null, so an unset amount behaves like an empty one in
        // TextUtils.isEmpty checks and in setText.
        return totalDeposit==null?"":totalDeposit;
    }

    public void setTotalDeposit(String totalDeposite) {
        this.totalDeposit = totalDeposite;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        // Booleans are stored as int 1 or 0 to match the comparison with 1 on the read side.
        dest.writeInt((byte) (showCheckbox ? 1 : 0));
        dest.writeInt((byte) (showGap ? 1 : 0));
        dest.writeString(totalDeposit);
        dest.writeString(navUrl);
    }

    /**
     * Used by the platform to unparcel single items and to allocate typed arrays of them.
     */
    public static final Parcelable.Creator<CpPersonCenterItem> CREATOR = new Parcelable.Creator<CpPersonCenterItem>() {
        @Override
        public CpPersonCenterItem createFromParcel(Parcel in) {
            return new CpPersonCenterItem(in);
        }

        @Override
        public CpPersonCenterItem[] newArray(int size) {
            return new CpPersonCenterItem[size];
        }
    };
}
