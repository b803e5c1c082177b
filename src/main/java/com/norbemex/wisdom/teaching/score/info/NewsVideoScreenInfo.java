/*
 * Holds a video uid and three screen image strings (big, small and icon), each null until its
 * setter runs; no field is checked.
 */
package com.norbemex.wisdom.teaching.score.info;

public class NewsVideoScreenInfo {

	/**
	 * The fields are package-private, so code in this package can assign them directly.
	 */
	String puctaVideoUid;
	String screenBig;
	String screenSmall;
	String screenIcon;
	
	public String getPuctaVideoUid() {
		return puctaVideoUid;
	}
	public void setPuctaVideoUid(String puctaVideoUid) {
		this.puctaVideoUid = puctaVideoUid;
	}
	public String getScreenBig() {
		return screenBig;
	}
	public void setScreenBig(String screenBig) {
		this.screenBig = screenBig;
	}
	public String getScreenSmall() {
		return screenSmall;
	}
	public void setScreenSmall(String screenSmall) {
		this.screenSmall = screenSmall;
	}
	public String getScreenIcon() {
		return screenIcon;
	}
	public void setScreenIcon(String screenIcon) {
		this.screenIcon = screenIcon;
	}
	
	
}
