/*
 * Serializable holder of one party's contact details on a printed bill: the name, two phone
 * fields, then the address split into province, city, area and street line. All are strings set
 * only through setters, and Order holds one of these for the sender and one for the receiver.
 */
package com.norbeto.ttk.model.print;

import java.io.Serializable;

/**
 * A sender's or receiver's name, phone and address on a printed bill.
 */
@SuppressWarnings("serial")
public class AddressInfo implements Serializable {
    private String name;
    private String mobile;
    /**
     * A second number kept beside mobile; neither is checked or required.
     */
    private String phone;
    private String prov;
    private String city;
    private String area;
    private String address;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProv() {
        return prov;
    }

    public void setProv(String prov) {
        this.prov = prov;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
