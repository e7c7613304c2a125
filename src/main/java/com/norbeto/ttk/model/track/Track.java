/*
 * Plain data holder for one tracking result: a bill code, its list of TrackStep entries and a date
 * kept as a string. TrackMgr takes it from the TrackResponse that Jackson fills through these
 * getters and setters.
 */
package com.norbeto.ttk.model.track;

import java.util.List;

public class Track {
	
	private String billcode;
	private List<TrackStep> traces;
	private String date;
	/**
	 * @return the billcode
	 */
	public String getBillcode() {
		return billcode;
	}
	/**
	 * @param billcode the billcode to set
	 */
	public void setBillcode(String billcode) {
		this.billcode = billcode;
	}
	/**
	 * @return the traces
	 */
	public List<TrackStep> getTraces() {
		return traces;
	}
	/**
	 * @param traces the traces to set
	 */
	public void setTraces(List<TrackStep> traces) {
		this.traces = traces;
	}
	/**
	 * @return the date
	 */
	public String getDate() {
		return date;
	}
	/**
	 * @param date the date to set
	 */
	public void setDate(String date) {
		this.date = date;
	}

}
