/*
 * Pairs a clothes gender code with its content text.
 */
package com.norbemex.wisdom.teaching.message.info;

public class ClothesGenderCsvInfo {
	
	/**
	 * Both fields are package-private and have no initializer, so each getter returns null until
	 * its setter runs.
	 */
	String clothesGenerCode;
	String clothesGenderContent;
	
	public ClothesGenderCsvInfo(){}
	
	public String getClothesGenerCode() {
		return clothesGenerCode;
	}
	public void setClothesGenerCode(String clothesGenerCode) {
		this.clothesGenerCode = clothesGenerCode;
	}
	public String getClothesGenderContent() {
		return clothesGenderContent;
	}
	public void setClothesGenderContent(String clothesGenderContent) {
		this.clothesGenderContent = clothesGenderContent;
	}

}
