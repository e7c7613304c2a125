/*
 * Carries the logged-in user's site, employee and password fields as a request body built from a
 * User, with Jackson annotations shaping the JSON. The employee code is kept unprefixed, but the
 * serialized "empcode" property comes from getFakeEmpcode with the site code in front. Each
 * request also reports the device id as "machineid".
 */
package com.norbeto.ttk.network;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.norbeto.ttk.model.user.User;
import com.norbeto.ttk.model.utils.Utility;

public class UserRequest extends Request {
    private String sitename;
    private String empname;
    private String sitecode;
    /**
     * Excluded from JSON so that the "empcode" key is taken only from getFakeEmpcode.
     */
    @JsonIgnore
    private String empcode;
    private String password;
    private String lastupdatetime;

    public UserRequest(User user) {

        this.sitename = user.getSiteName();
        this.empname = user.getEmpName();
        this.sitecode = user.getSiteCode();
        this.empcode = user.getEmpCode(); // 注意这里没有siteCode的前缀

        this.password = user.getPassword();
        // Starts as an empty string rather than null, so it serializes as an empty value until
        // set.
        this.lastupdatetime = "";
    }

    public String getSitename() {
        return sitename;
    }

    public void setSitename(String sitename) {
        this.sitename = sitename;
    }

    public String getEmpname() {
        return empname;
    }

    public void setEmpname(String empname) {
        this.empname = empname;
    }

    public String getLastupdatetime() {
        return lastupdatetime;
    }
    
    public void setLastupdatetime(String lastupdatetime) {
		this.lastupdatetime = lastupdatetime;
	}

	public String getSitecode() {
        return sitecode;
    }

    public void setSitecode(String sitecode) {
        this.sitecode = sitecode;
    }

    public String getEmpcode() {
        return empcode;
    }

    @JsonProperty("empcode")
    public String getFakeEmpcode() {
        return sitecode + "." + empcode;
    }

    public void setEmpcode(String empcode) {
        this.empcode = empcode;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMachineid() {
        return Utility.getDeviceId();
    }
}
