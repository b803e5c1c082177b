/*
 * Carries the same four values as BBSSubjectReplyInfo, but as a BaseResponse subclass, so an
 * instance can be passed wherever that response type is expected.
 */
package com.norbemex.wisdom.teaching.message.info;

import com.norbemex.wisdom.teaching.message.response.BaseResponse;

public class BBSSubjectSubmitInfo extends BaseResponse {
	/**出错代码*/
	private String code = "";
	/**出错信息*/
	private String string = "";
	/**当前云朵数量*/
	private int current = 0;
	/**增加云朵数量*/
	private int increase = 0;
	
	public BBSSubjectSubmitInfo(){}
	
	/**
	 * As in BBSSubjectReplyInfo, ErrorCode reads the code field and ErrorString reads the string
	 * field, and both counts start at 0.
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
