/*
 * Wraps a single public String field, null until assigned, with a plain getter and setter.
 */
package com.norbemex.wisdom.teaching.score.info;

public class WeiKeSubjectCsvInfo {
	public String sbujectRang;

	public String getSbujectRang() {
		return sbujectRang;
	}

	public void setSbujectRang(String sbujectRang) {
		this.sbujectRang = sbujectRang;
	}

}
