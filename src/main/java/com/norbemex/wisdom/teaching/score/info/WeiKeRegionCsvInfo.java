/*
 * Pairs a region id with its text as two public String fields that start null; the accessors only
 * read or replace them, and direct field access works the same way.
 */
package com.norbemex.wisdom.teaching.score.info;

public class WeiKeRegionCsvInfo {
	public String regionRangId;
	public String regionRang;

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
