/*
 * Base type for a bill record, holding its code, date, upload flag and time, owning user and id.
 * An enum ties each bill kind to four string resources. Bills sort newest first by date, and
 * marking a bill uploaded stamps the current time.
 */
package com.norbeto.ttk.model;

import com.norbeto.ttk.R;
import com.norbeto.ttk.model.user.User;

import java.io.Serializable;

public abstract class Bill implements Serializable,Comparable<Bill>{
	
	public static enum BillType{
		Sign(R.string.sign_short,R.string.sign_,R.string.sign_list,R.string.sign_detail),
		Receipt(R.string.receipt_short,R.string.receipt_,R.string.receipt_list,R.string.receipt_detail),
		UnReach(R.string.unreach_short,R.string.unreach_,R.string.unreach_list,R.string.unreach_detail),
		EntityPhoto(R.string.entity_photos_short,R.string.entity_photos_,R.string.entity_photos_list,R.string.entity_photos_detail),
		Except(R.string.except_short,R.string.except_,R.string.except_list,R.string.except_detail),
		Delivery(R.string.delivery_short,R.string.delivery_,R.string.delivery_list,R.string.delivery_detail);
		
		/**
		 * Resource ids for the short, long, list and detail labels, in the same order as the
		 * constructor arguments.
		 */
		private int shortString,longString,listString,detailString;
		
		private BillType(int shortString,int longString,int listString,int detailString){
			this.shortString = shortString;
			this.longString = longString;
			this.listString = listString;
			this.detailString = detailString;
		}

		public int getShortString() {
			return shortString;
		}

		public int getLongString() {
			return longString;
		}

		public int getListString() {
			return listString;
		}

		public int getDetailString() {
			return detailString;
		}
	}
	
	protected String billCode;
	protected long date;
	protected boolean uploaded = false;
	protected User user;
	protected long uploadDate;
	protected long id;
	
	@Override
	public int compareTo(Bill another) {
		// Reverses the natural order so a sorted list puts the latest date first: comparing a bill
		// dated 200 with one dated 100 gives -1, placing the 200 bill ahead.
		return this.date<another.date?1:(this.date==another.date?0:-1);
	}
	
	public abstract BillType getBillType();

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getBillCode() {
		return billCode;
	}

	public void setBillCode(String billCode) {
		this.billCode = billCode;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public boolean isUploaded() {
		return uploaded;
	}

	public void setUploaded(boolean uploaded) {
		this.uploaded = uploaded;
		// Only a true flag stamps uploadDate; setting false keeps any earlier stamp.
		if(uploaded){
			this.uploadDate = System.currentTimeMillis();
		}
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public long getUploadDate() {
		return uploadDate;
	}

	/**
	 * Sets the upload time directly; a later setUploaded(true) overwrites it with the current
	 * time.
	 */
	public void setUploadDate(long uploadDate) {
		this.uploadDate = uploadDate;
	}
}
