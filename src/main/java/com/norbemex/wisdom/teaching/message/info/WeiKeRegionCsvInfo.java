/*
 * Pairs two public strings, a range value and its id, with getters and setters; unlike the
 * rank-list holder, both start as null.
 */
package com.norbemex.wisdom.teaching.message.info;

public class WeiKeRegionCsvInfo {
	public String regionRang;
	public String regionRangId;
	
	public String getRegionRangId() {
		return regionRangId;
	}
	public void setRegionRangId(String regionRangId) {
		this.regionRangId = regionRangId;
	}
	public String getRegionRang() {
		return regionRang;
	}
	public void setRegionRang(String regionRang) {
		this.regionRang = regionRang;
	}
}
