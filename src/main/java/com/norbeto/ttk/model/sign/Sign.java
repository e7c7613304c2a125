/*
 * Holds one delivery-sign record (signer label, weight, optional photo, light and goods type) on
 * top of the bill code, date and user inherited from Bill. appendData is its only logic: it writes
 * nineteen fields in a fixed order into a shared upload buffer, each sized by the matching
 * UploadRequest.SIZES entry. The photo is not part of that record, because SignMgr sends it
 * separately and clears the field afterwards.
 */
package com.norbeto.ttk.model.sign;

import com.norbeto.ttk.model.Bill;
import com.norbeto.ttk.model.GoodType;
import com.norbeto.ttk.model.Light;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.utils.Utility;
import com.norbeto.ttk.network.UploadAble;
import com.norbeto.ttk.network.UploadRequest;

import java.io.File;

public class Sign extends Bill implements UploadAble {
	public static final String[] Signatures = {
		"邮件签收章",
		"前台签收",
		"草签",
		"英文",
		"本人",
		"同事代签",
		"朋友代签",
	};
	
	private String signature;
	private String weight;
	/**
	 * Local image file. SignMgr uploads it after the base record, then sets this to null and
	 * deletes the file.
	 */
	private File photo;
	private Light light;
	private GoodType goodType;
	@Override
	public void appendData(StringBuilder sb) throws TTKException {
		// Formatted once so that field 2, the prefix in field 7 and field 18 all carry the same
		// instant.
		String time = Utility.getTime(date);
		
		// Fields are positional, so adding or removing a call shifts every later field; the
		// sequence must stay aligned with UploadRequest.SIZES indices 0 to 18.
		UploadRequest.appendField(sb, UploadRequest.SIZES[0], "99");
		UploadRequest.appendField(sb, UploadRequest.SIZES[1], "");
		UploadRequest.appendField(sb, UploadRequest.SIZES[2], time);	

		// goodType and light must be set before upload, because a null here throws
		// NullPointerException rather than TTKException.
		UploadRequest.appendField(sb, UploadRequest.SIZES[3], getGoodType().getValue());
		UploadRequest.appendField(sb, UploadRequest.SIZES[4], getLight().getValue());

		UploadRequest.appendField(sb, UploadRequest.SIZES[5], getBillCode());
		UploadRequest.appendField(sb, UploadRequest.SIZES[6], user.getLongEmpCode());
		// Keeps the first SIZES[7] characters of the formatted time; if that string is shorter,
		// substring throws StringIndexOutOfBoundsException.
		UploadRequest.appendField(sb, UploadRequest.SIZES[7], time.substring(0, UploadRequest.SIZES[7]));
		
		UploadRequest.appendField(sb, UploadRequest.SIZES[8], "");
		UploadRequest.appendField(sb, UploadRequest.SIZES[9], "");
		UploadRequest.appendField(sb, UploadRequest.SIZES[10], "");
		UploadRequest.appendField(sb, UploadRequest.SIZES[11], "");

		UploadRequest.appendField(sb, UploadRequest.SIZES[12], getSignature());//签收人
		// weight stays the raw entered string and is converted by Utility.getWeight only at this
		// point.
		UploadRequest.appendField(sb, UploadRequest.SIZES[13], Utility.getWeight(weight));//重量
		UploadRequest.appendField(sb, UploadRequest.SIZES[14], "");
		
		UploadRequest.appendField(sb, UploadRequest.SIZES[15], Utility.getDeviceId());

		UploadRequest.appendField(sb, UploadRequest.SIZES[16], "");
		UploadRequest.appendField(sb, UploadRequest.SIZES[17], "");
		
		UploadRequest.appendField(sb, UploadRequest.SIZES[18], time);
	      		
	}
	@Override
	public BillType getBillType() {
		return BillType.Sign;
	}
	/**
	 * @return the signature
	 */
	public String getSignature() {
		return signature;
	}

	/**
	 * @param signature the signature to set
	 */
	public void setSignature(String signature) {
		this.signature = signature;
	}
	/**
	 * @return the weight
	 */
	public String getWeight() {
		return weight;
	}

	/**
	 * @param weight the weight to set
	 */
	public void setWeight(String weight) {
		this.weight = weight;
	}
	
	/**
	 * @return the photo
	 */
	public File getPhoto() {
		return photo;
	}
	
	/**
	 * @param photo the photo to set
	 */
	public void setPhoto(File photo) {
		this.photo = photo;
	}

	/**
	 * @return the light
	 */
	public Light getLight() {
		return light;
	}
	/**
	 * @param light the light to set
	 */
	public void setLight(Light light) {
		this.light = light;
	}
	/**
	 * @return the goodType
	 */
	public GoodType getGoodType() {
		return goodType;
	}
	/**
	 * @param goodType the goodType to set
	 */
	public void setGoodType(GoodType goodType) {
		this.goodType = goodType;
	}
	
}
