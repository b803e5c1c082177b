/*
 * Holds one unclaimed prize row as five strings defaulting to empty; the exchange time is kept as
 * text and not parsed here.
 */
package com.norbemex.wisdom.teaching.message.info;

/** 未领取奖品的一行. */
public class NotReceivePrizeCsvInfo {
	private String group = "";
	private String icon = "";
	private String productName = "";
	/**
	 * The record id is text, and this class neither merges nor rejects two rows with the same id.
	 */
	private String recordId = "";
	private String exchangeTime = "";

	public NotReceivePrizeCsvInfo() {
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public void setExchangeTime(String exchangeTime) {
		this.exchangeTime = exchangeTime;
	}
}
