/*
 * Has LoginRequest's fields plus checkcode. All seven are strings that start null and are filled
 * only through setters, with no checks here on format or presence.
 */
package com.norbeto.ttk.model.user.register;

import com.norbeto.ttk.network.Request;

/**
 * The registration of a courier on this device, with the code sent to his phone.
 */
public class RegisterRequest extends Request {
    private String mobile;
    /**
     * The code the phone received after a GetVerifyCodeRequest for the same number.
     */
    private String checkcode;
    private String sitecode;
    private String empcode;
    private String password;
    /**
     * The same two device identifiers LoginRequest carries.
     */
    private String machineid;
    private String machineextid;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCheckcode() {
        return checkcode;
    }

    public void setCheckcode(String checkcode) {
        this.checkcode = checkcode;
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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMachineid() {
        return machineid;
    }

    public void setMachineid(String machineid) {
        this.machineid = machineid;
    }

    public String getMachineextid() {
        return machineextid;
    }

    public void setMachineextid(String machineextid) {
        this.machineextid = machineextid;
    }
}
