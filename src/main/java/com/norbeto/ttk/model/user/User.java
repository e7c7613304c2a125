/*
 * Serializable profile of the signed-in user. It is filled from login and registration data and
 * stored by UserMgr in both a database and a file. getLongEmpCode joins the site and employee
 * codes, and toString returns that joined form.
 */
package com.norbeto.ttk.model.user;

import com.norbeto.ttk.model.user.login.LoginRequest;
import com.norbeto.ttk.model.user.login.LoginResponse;

import java.io.Serializable;

public class User implements Serializable {
	/**
	 * An id of -1 means the user was never given one. UserMgr.register copies the id of the user
	 * it replaces.
	 */
	public static final long INVALIT_ID = -1L;
	
	private long id = INVALIT_ID;
	private String siteName;
	private String empName;
	private String siteCode;
	private String empCode;
	/**
	 * Stored as entered. UserMgr's offline login compares the typed password against this value.
	 */
	private String password;
	private String belongsite;
	private String roles;
	private String transcenter;
	private String cantrans;
	private String phone;
	
	private String payaccount;
	private String city;
	private String picture1;

	public User(){}

	/**
	 * Takes the site code, employee code and password from the request, and the names, belongsite,
	 * payaccount, city and picture from the response. Roles, transcenter, cantrans, phone and id
	 * are left unset, so id stays -1.
	 */
	public User(LoginRequest loginRequest, LoginResponse loginResponse){
		this.siteName = loginResponse.getSitename();
		this.empName = loginResponse.getEmpname();
		this.siteCode = loginRequest.getSitecode();
		this.empCode = loginRequest.getEmpcode();
		this.password = loginRequest.getPassword();
		this.belongsite = loginResponse.getBelongsite();
		this.payaccount = loginResponse.getPayaccount();
		this.city = loginResponse.getCity();
		this.picture1 = loginResponse.getPicture1();
	}

	@Override
	public String toString() {
		// For example, site code "A01" with employee code "007" prints as "A01.007"; a null field
		// prints as "null".
		return getLongEmpCode();
	}
	
	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public String getEmpName() {
		return empName;
	}

	public void setEmpName(String empName) {
		this.empName = empName;
	}

	public String getSiteCode() {
		return siteCode;
	}

	public void setSiteCode(String siteCode) {
		this.siteCode = siteCode;
	}

	public String getEmpCode() {
		return empCode;
	}
	
	/**
	 * This joined form is what UserMgr.register sends as the employee code.
	 */
	public String getLongEmpCode() {
		return siteCode + "." + empCode;
	}

	public void setEmpCode(String empCode) {
		this.empCode = empCode;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getBelongsite() {
		return belongsite;
	}

	public void setBelongsite(String belongsite) {
		this.belongsite = belongsite;
	}

	public String getRoles() {
		return roles;
	}

	public void setRoles(String roles) {
		this.roles = roles;
	}

	public String getTranscenter() {
		return transcenter;
	}

	public void setTranscenter(String transcenter) {
		this.transcenter = transcenter;
	}

	public String getCantrans() {
		return cantrans;
	}

	public void setCantrans(String cantrans) {
		this.cantrans = cantrans;
	}

	public String getPayaccount() {
		return payaccount;
	}

	public void setPayaccount(String payaccount) {
		this.payaccount = payaccount;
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

	public void setPicture1(String picture1) {
		this.picture1 = picture1;
	}

}
