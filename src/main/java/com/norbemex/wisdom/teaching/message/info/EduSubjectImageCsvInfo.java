/*
 * Holds one image row for a subject: an order number, small and full image strings, and a
 * description.
 */
package com.norbemex.wisdom.teaching.message.info;

public class EduSubjectImageCsvInfo {
	/**
	 * Exposed through getOrderNo and setOrderNo rather than under the name no; it defaults to 0.
	 */
	private int no = 0;
	private String smallImage = "";
	private String fullImage = "";
	private String imageDesc = "";
	
	public EduSubjectImageCsvInfo(){}

	public int getOrderNo() {
		return no;
	}

	public void setOrderNo(int no) {
		this.no = no;
	}

	public String getSmallImage() {
		return smallImage;
	}

	public void setSmallImage(String smallImage) {
		this.smallImage = smallImage;
	}

	public String getFullImage() {
		return fullImage;
	}

	public void setFullImage(String fullImage) {
		this.fullImage = fullImage;
	}

	public String getImageDesc() {
		return imageDesc;
	}

	public void setImageDesc(String imageDesc) {
		this.imageDesc = imageDesc;
	}

}
