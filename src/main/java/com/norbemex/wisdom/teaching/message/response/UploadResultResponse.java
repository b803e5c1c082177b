/*
 * Holds a file name, a receipt and a description, all Strings that start empty.
 */
package com.norbemex.wisdom.teaching.message.response;

public class UploadResultResponse extends BaseResponse {
	
	private String fileName = "";
	
	private String receipt = "";
	
	private String desc = "";

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * getUploadReceipt and getFileDesc read the fields receipt and desc; the accessor names differ
	 * from the field names.
	 */
	public String getUploadReceipt() {
		return receipt;
	}

	public void setUploadReceipt(String receipt) {
		this.receipt = receipt;
	}

	public String getFileDesc() {
		return desc;
	}

	public void setFileDesc(String desc) {
		this.desc = desc;
	}
}
