/*
 * Plain holder for a reply result: an error code and text plus two counts, each read and written
 * through accessors.
 */
package com.norbemex.wisdom.teaching.message.info;

public class BBSSubjectReplyInfo {
	/**出错代码*/
	private String code = "";
	/**出错信息*/
	private String string = "";
	/**当前云朵数量*/
	private int current = 0;
	/**增加云朵数量*/
	private int increase = 0;
	
	public BBSSubjectReplyInfo(){}
	
	/**
	 * Accessor names differ from the fields: ErrorCode maps to code, ErrorString to string, and
	 * CurrentYP and IncreaseYP to current and increase.
	 */
	public String getErrorCode() {
		return code;
	}

	public void setErrorCode(String errorCode) {
		this.code = errorCode;
	}

	public String getErrorString() {
		return string;
	}

	public void setErrorString(String errorString) {
		this.string = errorString;
	}

	public int getCurrentYP() {
		return current;
	}

	public void setCurrentYP(int currentYP) {
		this.current = currentYP;
	}

	public int getIncreaseYP() {
		return increase;
	}

	public void setIncreaseYP(int increaseYP) {
		this.increase = increaseYP;
	}
}
