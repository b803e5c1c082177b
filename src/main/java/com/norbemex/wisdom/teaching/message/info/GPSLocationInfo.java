/*
 * Holds a location fix's time, longitude and latitude as unparsed strings, each empty until its
 * setter stores a value without checks.
 */
package com.norbemex.wisdom.teaching.message.info;

/**
 * GPS定位信息.
 */
public class GPSLocationInfo {
	/**定位时间*/
	private String time = "";
	/**经度*/
	private String longitude = "";
	/**纬度*/
	private String latitude = "";

	public void setTime(String time) {
		this.time = time;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
}
