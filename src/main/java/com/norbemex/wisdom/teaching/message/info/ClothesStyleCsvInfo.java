/*
 * Pairs a clothes code with its style text.
 */
package com.norbemex.wisdom.teaching.message.info;

public class ClothesStyleCsvInfo {
	
	/**
	 * Both fields are package-private, so classes in this package may read them directly; both
	 * start as "".
	 */
	String clothesCode = "";
	String clothesStyle = "";
	
	public ClothesStyleCsvInfo(){}
	
	public String getClothesCode() {
		return clothesCode;
	}
	public void setClothesCode(String clothesCode) {
		this.clothesCode = clothesCode;
	}
	public String getClothesStyle() {
		return clothesStyle;
	}
	public void setClothesStyle(String clothesStyle) {
		this.clothesStyle = clothesStyle;
	}

}
