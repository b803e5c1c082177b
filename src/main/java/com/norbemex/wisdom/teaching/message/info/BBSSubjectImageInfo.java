/*
 * Holds one image entry for a subject: the subject and block ids, small and full image strings, a
 * description and an ordering number, all set through setters after the empty constructor.
 */
package com.norbemex.wisdom.teaching.message.info;

public class BBSSubjectImageInfo {
	private String subjectId = "";
	private String blockId = "";
	private String smallImage = "";
	private String fullImage = "";
	private String imageDesc = "";
	/**
	 * Read and written only through getPublishOrder and setPublishOrder, since there is no
	 * getOrder or setOrder; an entry whose order was never set reports 0.
	 */
	private int order = 0;
	
	public BBSSubjectImageInfo(){}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}
	
	public String getBlockId() {
		return blockId;
	}

	public void setBlockId(String blockId) {
		this.blockId = blockId;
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
	
	public int getPublishOrder() {
		return order;
	}
	
	public void setPublishOrder(int order) {
		this.order = order;
	}
}
