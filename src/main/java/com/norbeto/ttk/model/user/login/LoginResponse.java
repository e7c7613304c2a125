/*
 * Holds the fields of a login reply on top of the common Response base, each as a plain String
 * with a getter and setter. No field is parsed or checked here, so callers convert values such as
 * servertime themselves and must allow for null when a field was never set. toString prints the
 * sixteen fields declared here for logging.
 */
package com.norbeto.ttk.model.user.login;

import com.norbeto.ttk.network.Response;

public class LoginResponse extends Response {
    /**
     * Each field stays null until its setter is called, because this class assigns no defaults.
     */
    private String sitename;
    private String sitetype;
    private String empname;
    private String emptype;
    private String nomoney;
    private String roles;
    private String level;
    private String transcenter;
    private String belongsite;
    private String cantrans;
    /**
     * Kept as text with no format enforced; turning it into a time is left to whoever reads this
     * object.
     */
    private String servertime;
    private String realname;
    private String payaccount;
    private String empcode;
    private String city;
    private String picture1;

    public String getSitename() {
        return sitename;
    }

    public void setSitename(String sitename) {
        this.sitename = sitename;
    }

    public String getSitetype() {
        return sitetype;
    }

    public void setSitetype(String sitetype) {
        this.sitetype = sitetype;
    }

    public String getEmpname() {
        return empname;
    }

    public void setEmpname(String empname) {
        this.empname = empname;
    }

    public String getEmptype() {
        return emptype;
    }

    public void setEmptype(String emptype) {
        this.emptype = emptype;
    }

    public String getNomoney() {
        return nomoney;
    }

    public void setNomoney(String nomoney) {
        this.nomoney = nomoney;
    }

    public String getRoles() {
        return roles;
    }

    public void setRoles(String roles) {
        this.roles = roles;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getTranscenter() {
        return transcenter;
    }

    public void setTranscenter(String transcenter) {
        this.transcenter = transcenter;
    }

    public String getBelongsite() {
        return belongsite;
    }

    public void setBelongsite(String belongsite) {
        this.belongsite = belongsite;
    }

    public String getCantrans() {
        return cantrans;
    }

    public void setCantrans(String cantrans) {
        this.cantrans = cantrans;
    }

    public String getServertime() {
        return servertime;
    }

    public void setServertime(String servertime) {
        this.servertime = servertime;
    }

    /**
     * These account fields are plain text like the rest, and nothing here masks them, so toString
     * output includes them verbatim.
     */
    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getPayaccount() {
        return payaccount;
    }

    public void setPayaccount(String payaccount) {
        this.payaccount = payaccount;
    }

    public String getEmpcode() {
        return empcode;
    }

    public void setEmpcode(String empcode) {
        this.empcode = empcode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPicture1() {
        return picture1;
    }

    /**
     * Setters overwrite without validation, so a later call with null clears the value.
     */
    public void setPicture1(String picture1) {
        this.picture1 = picture1;
    }

    /**
     * Builds the text by concatenation, so a null field appears as null inside the quotes rather
     * than causing an error; fields inherited from Response are not included.
     */
    @Override
    public String toString() {
        // Field order here follows the declaration order above; keep both in step when adding a
        // field so the output stays complete.
        return "LoginResponse{" +
                "sitename='" + sitename + '\'' +
                ", sitetype='" + sitetype + '\'' +
                ", empname='" + empname + '\'' +
                ", emptype='" + emptype + '\'' +
                ", nomoney='" + nomoney + '\'' +
                ", roles='" + roles + '\'' +
                ", level='" + level + '\'' +
                ", transcenter='" + transcenter + '\'' +
                ", belongsite='" + belongsite + '\'' +
                ", cantrans='" + cantrans + '\'' +
                ", servertime='" + servertime + '\'' +
                ", realname='" + realname + '\'' +
                ", payaccount='" + payaccount + '\'' +
                ", empcode='" + empcode + '\'' +
                ", city='" + city + '\'' +
                ", picture1='" + picture1 + '\'' +
                '}';
    }
}
