/*
 * A profile bean filled by fastjson, with value equality over all seven fields so a fresh copy can
 * be compared with a cached one. hashCode uses userId alone, which stays consistent with equals,
 * because equal profiles always share a userId.
 */
package milavan.module;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The courier's profile on the order platform (the delivery.userinfo reply).
 */
public class PostMan {
    @JSONField(name = "user_id")
    private String userId;
    @JSONField(name = "name")
    private String name;
    @JSONField(name = "avatar_url")
    private String avatarUrl;
    @JSONField(name = "times_of_take_package")
    private int timesOfTakePackage;
    /**
     * equals compares this with ==, so values must match exactly; 0.30000000000000004 and 0.3 are
     * unequal.
     */
    @JSONField(name = "rate_of_take_package_per_weak")
    private double rateOfTakePackagePerWeak;
    @JSONField(name = "rate_of_good_remarks")
    private String rateOfGoodRemarks;
    @JSONField(name = "total_deposit")
    private String totalDeposit;

    /**
     * Equal when every field is equal, so a cached copy read back from the file matches.
     */
    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false without a separate check;
        // instances of a PostMan subclass can also match.
        if (!(o instanceof PostMan)) {
            return false;
        }
        PostMan p = (PostMan) o;
        // TextUtils.equals treats two nulls as equal, so two profiles that both lack a name still
        // match on that field.
        return TextUtils.equals(userId, p.userId) && TextUtils.equals(name, p.name)
                && TextUtils.equals(avatarUrl, p.avatarUrl) && timesOfTakePackage == p.timesOfTakePackage
                && rateOfTakePackagePerWeak == p.rateOfTakePackagePerWeak
                && TextUtils.equals(rateOfGoodRemarks, p.rateOfGoodRemarks)
                && TextUtils.equals(totalDeposit, p.totalDeposit);
    }

    @Override
    public int hashCode() {
        // Every profile with a null userId hashes to 0, and equals still tells them apart.
        return userId == null ? 0 : userId.hashCode();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getTimesOfTakePackage() {
        return timesOfTakePackage;
    }

    public void setTimesOfTakePackage(int timesOfTakePackage) {
        this.timesOfTakePackage = timesOfTakePackage;
    }

    public double getRateOfTakePackagePerWeak() {
        return rateOfTakePackagePerWeak;
    }

    public void setRateOfTakePackagePerWeak(double rateOfTakePackagePerWeak) {
        this.rateOfTakePackagePerWeak = rateOfTakePackagePerWeak;
    }

    public String getRateOfGoodRemarks() {
        return rateOfGoodRemarks;
    }

    public void setRateOfGoodRemarks(String rateOfGoodRemarks) {
        this.rateOfGoodRemarks = rateOfGoodRemarks;
    }

    public String getTotalDeposit() {
        return totalDeposit;
    }

    public void setTotalDeposit(String totalDeposit) {
        this.totalDeposit = totalDeposit;
    }
}
