/*
 * Serializable longitude/latitude pair with accuracy and elapsed time; the no-argument constructor
 * sets both coordinates to -180 to mark an unset position.
 */
package com.milavan.wireless.location;

import java.io.Serializable;

public class CNGeoLocation2D implements Serializable {
	public static final double INVALID_LONGITUDE = -180;
	public static final double INVALID_LATITUDE = -180;

	public double longitude; // 经度
	public double latitude; // 纬度
	public double accuracy;
	public long elapsedTime; // 时间

	public CNGeoLocation2D() {
		this(INVALID_LONGITUDE, INVALID_LATITUDE);
	}

	public CNGeoLocation2D(double longitude, double latitue) {
		this.longitude = longitude;
		latitude = latitue;
	}
	
	/**
	 * A default instance prints as longitude:-180.0 latitude:-180.0 accuracy:0.0 elapsedTime:0.
	 */
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("longitude:");
		sb.append(longitude);
		sb.append(" latitude:");
		sb.append(latitude);
		sb.append(" accuracy:");
		sb.append(accuracy);
		sb.append(" elapsedTime:");
		sb.append(elapsedTime);
		
		return sb.toString();
	}
}
