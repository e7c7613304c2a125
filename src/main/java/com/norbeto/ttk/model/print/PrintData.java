/*
 * A plain serializable bag of the strings printed on a waybill label; PrintLable reads every field
 * and logs toString before drawing.
 */
package com.norbeto.ttk.model.print;

import java.io.Serializable;

public class PrintData implements Serializable {
	/**
	 * bigPen and packId must be non-null, since PrintLable calls length on them; null values in
	 * concatenated fields such as recvName show up as the text null.
	 */
	public String bigPen;
	public String packName;
	public String packId;
	public String recvName;
	public String recvPhone;
	public String recvAddress;
	public String sendName;
	public String sendPhone;
	public String sendAddress;
	public String packBarcode;
	public String orderId;
	public String packContent;
	public String packCount;
	/**
	 * The weight is stored without a unit; the label appends KG.
	 */
	public String packWeight;
	
	@Override
	public String toString() {
		return "PrintData{" +
				"bigPen='" + bigPen + '\'' +
				", packName='" + packName + '\'' +
				", packId='" + packId + '\'' +
				", recvName='" + recvName + '\'' +
				", recvPhone='" + recvPhone + '\'' +
				", recvAddress='" + recvAddress + '\'' +
				", sendName='" + sendName + '\'' +
				", sendPhone='" + sendPhone + '\'' +
				", sendAddress='" + sendAddress + '\'' +
				", packBarcode='" + packBarcode + '\'' +
				", orderId='" + orderId + '\'' +
				", packContent='" + packContent + '\'' +
				", packCount='" + packCount + '\'' +
				", packWeight='" + packWeight + '\'' +
				'}';
	}
}
