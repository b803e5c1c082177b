/*
 * Wraps one public string, sbujectRang, with accessors; it stays null until set.
 */
package com.norbemex.wisdom.teaching.message.info;

public class WeiKeSubjectCsvInfo {
	public String sbujectRang;

	public String getSbujectRang() {
		return sbujectRang;
	}

	public void setSbujectRang(String sbujectRang) {
		this.sbujectRang = sbujectRang;
	}
	
}
