/*
 * Carries the fields of a registration reply on top of the Response base, each a plain String with
 * a getter and setter. Nothing here checks or parses the values, and every field stays null until
 * it is set.
 */
package com.norbeto.ttk.model.user.register;

import com.norbeto.ttk.network.Response;

public class RegisterResponse extends Response {
    private String machineextid;
    private String sitecode;
    private String empcode;
    private String machineid;
    private String checkcode;
    private String mobile;
    /**
     * The password is held as plain text and returned unchanged by its getter; nothing here clears
     * it after use.
     */
    private String password;

    public String getMachineextid() {
        return machineextid;
    }

    public void setMachineextid(String machineextid) {
        this.machineextid = machineextid;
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

    public void setEmpcode(String empcode) {
        this.empcode = empcode;
    }

    public String getMachineid() {
        return machineid;
    }

    public void setMachineid(String machineid) {
        this.machineid = machineid;
    }

    /**
     * checkcode is stored exactly as set, with no comparison against any entered code in this
     * class.
     */
    public String getCheckcode() {
        return checkcode;
    }

    public void setCheckcode(String checkcode) {
        this.checkcode = checkcode;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
