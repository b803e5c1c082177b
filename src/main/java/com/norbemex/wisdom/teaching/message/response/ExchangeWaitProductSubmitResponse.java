/*
 * Adds one text field, succString, which stays an empty string until set.
 */
package com.norbemex.wisdom.teaching.message.response;

public class ExchangeWaitProductSubmitResponse extends BaseResponse{
	
	/**
	 * 成功时要显示的信息
	 */
	private String succString = "";

	public String getSuccString() {
		return succString;
	}

	public void setSuccString(String succString) {
		this.succString = succString;
	}
}
