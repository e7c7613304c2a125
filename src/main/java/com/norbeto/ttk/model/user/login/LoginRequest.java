/*
 * Every field starts null and is filled through setters, and nothing here checks that site, phone
 * and password are present. Besides the login itself it carries an employee code and two machine
 * ids, all kept as the plain strings given.
 */
package com.norbeto.ttk.model.user.login;

import com.norbeto.ttk.network.Request;

/**
 * The login: site, phone and password, from this device.
 */
public class LoginRequest extends Request {
    private String mobile;
    private String password;
    private String sitecode;
    private String empcode;
    /**
     * A second device identifier beside machineid; the class treats both as opaque strings.
     */
    private String machineid;
    private String machineextid;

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

    public String getMachineextid() {
        return machineextid;
    }

    public void setMachineextid(String machineextid) {
        this.machineextid = machineextid;
    }
}
