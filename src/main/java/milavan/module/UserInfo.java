/*
 * A plain bean with no JSONField names, so its JSON keys come from the getter names as spelled,
 * such as alipayAcount and cpCode. Renaming an accessor changes its key and leaves previously
 * saved values unread.
 */
package milavan.module;

/**
 * The courier as the host app describes him to the order platform. Stored as JSON in the account
 * preferences.
 */
public class UserInfo {
    /**
     * All fields are strings and may be null; no setter checks format or length.
     */
    private String alipayAcount;
    private String company;
    /**
     * A plain string; nothing here checks it against the CPInfo list.
     */
    private String cpCode;
    private String companyType;
    private String name;
    private String userId;
    private String employeeNo;
    private String workStation;
    /**
     * Kept as given, with no formatting or validation.
     */
    private String phone;
    private String duty;
    private String avatarUrl;
    private String city;
    /**
     * Every field, identityCard and phone included, is written into the stored JSON; none is
     * marked to be skipped.
     */
    private String identityCard;

    public String getAlipayAcount() {
        return alipayAcount;
    }

    public void setAlipayAcount(String alipayAcount) {
        this.alipayAcount = alipayAcount;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCpCode() {
        return cpCode;
    }

    public void setCpCode(String cpCode) {
        this.cpCode = cpCode;
    }

    public String getCompanyType() {
        return companyType;
    }

    public void setCompanyType(String companyType) {
        this.companyType = companyType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getEmployeeNo() {
        return employeeNo;
    }

    public void setEmployeeNo(String employeeNo) {
        this.employeeNo = employeeNo;
    }

    public String getWorkStation() {
        return workStation;
    }

    public void setWorkStation(String workStation) {
        this.workStation = workStation;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDuty() {
        return duty;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getIdentityCard() {
        return identityCard;
    }

    public void setIdentityCard(String identityCard) {
        this.identityCard = identityCard;
    }
}
