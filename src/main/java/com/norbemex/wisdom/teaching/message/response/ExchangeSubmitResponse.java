/*
 * Holds two int counts, current and increase, plus a success tip string. Each sits behind
 * accessors whose names differ from the field names.
 */
package com.norbemex.wisdom.teaching.message.response;

public class ExchangeSubmitResponse extends BaseResponse {
	
	/**
	 * 当前的玲币
	 */
	private int current = 0;
	
	/**
	 * 增加的玲币
	 */
	private int increase = 0;
	
	/**
	 * 兑换成功后,显示的文字信息
	 */
	private String succTip = "";

	/**
	 * Reads current. As a primitive int it is 0 when unset, never null.
	 */
	public int getCurrentYP() {
		return current;
	}

	public void setCurrentYP(int current) {
		this.current = current;
	}

	public int getIncreaseYP() {
		return increase;
	}

	public void setIncreaseYP(int increase) {
		this.increase = increase;
	}

	public String getExchangeSuccTip() {
		return succTip;
	}

	public void setExchangeSuccTip(String succTip) {
		this.succTip = succTip;
	}
}
