/*
 * Serializable holder for one pack area record of eight strings, filled by ProPackAreasResponse in
 * the column order declared here and stored through the pack area DAO.
 */
package com.norbeto.ttk.model.packarea;

import java.io.Serializable;

public class ProvincePackAreas implements Serializable {
	/**
	 * Every field starts as an empty string, so a fresh instance returns non-null values; the
	 * setters still accept null.
	 */
	private String provinceAreas = "";
	private String cityAreas = "";
	private String countyAreas = "";
	private String streetAreas = "";
	private String bigPen = "";
	private String packageAreas = "";
	/**
	 * countyCode and packCode are filled from the last two columns, 6 and 7, of each response
	 * record.
	 */
	private String countyCode = "";
	private String packCode = "";
 
	public String getProvinceAreas() {
		return provinceAreas;
	}
	public void setProvinceAreas(String provinceAreas) {
		this.provinceAreas = provinceAreas;
	}
	public String getCityAreas() {
		return cityAreas;
	}
	public void setCityAreas(String cityAreas) {
		this.cityAreas = cityAreas;
	}
	public String getCountyAreas() {
		return countyAreas;
	}
	public void setCountyAreas(String countyAreas) {
		this.countyAreas = countyAreas;
	}
	public String getStreetAreas() {
		return streetAreas;
	}
	public void setStreetAreas(String streetAreas) {
		this.streetAreas = streetAreas;
	}
	public String getBigPen() {
		return bigPen;
	}
	public void setBigPen(String bigPen) {
		this.bigPen = bigPen;
	}
	public String getPackageAreas() {
		return packageAreas;
	}
	public void setPackageAreas(String packageAreas) {
		this.packageAreas = packageAreas;
	}
	public String getCountyCode() {
		return countyCode;
	}
	public void setCountyCode(String countyCode) {
		this.countyCode = countyCode;
	}
	public String getPackCode() {
		return packCode;
	}
	public void setPackCode(String packCode) {
		this.packCode = packCode;
	}

	/**
	 * Lists all eight fields with quotes around each value, so an empty value still shows as a
	 * pair of quotes.
	 */
	@Override
	public String toString() {
		return "ProvincePackAreas{" +
				"provinceAreas='" + provinceAreas + '\'' +
				", cityAreas='" + cityAreas + '\'' +
				", countyAreas='" + countyAreas + '\'' +
				", streetAreas='" + streetAreas + '\'' +
				", bigPen='" + bigPen + '\'' +
				", packageAreas='" + packageAreas + '\'' +
				", countyCode='" + countyCode + '\'' +
				", packCode='" + packCode + '\'' +
				'}';
	}
}
