/*
 * Holds one row of an equity category list as six strings. Each is filled by its setter with no
 * checks and defaults to an empty string, so a fresh instance returns "" rather than null.
 */
package com.norbemex.wisdom.teaching.message.info;

/** 权益类别的一行. */
public class EquityTypeCsvInfo {
	private String group = "";
	private String icon = "";
	private String title = "";
	private String subTitle = "";
	private String cardLeft = "";
	/**
	 * Kept as text; nothing here parses or checks it.
	 */
	private String productId = "";

	public EquityTypeCsvInfo() {
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getCardLeft() {
		return cardLeft;
	}

	public void setCardLeft(String cardLeft) {
		this.cardLeft = cardLeft;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}
}
