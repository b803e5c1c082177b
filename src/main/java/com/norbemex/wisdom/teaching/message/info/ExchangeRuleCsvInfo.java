/*
 * Holds one exchangeable item as strings plus an int exchangeYP, with every field defaulting to
 * empty or zero so an unset row reads as blank rather than null. It implements Serializable so an
 * instance can go through Java serialization.
 */
package com.norbemex.wisdom.teaching.message.info;

import java.io.Serializable;

/** 兑换规则（可兑换商品）的一行. */
public class ExchangeRuleCsvInfo implements Serializable {
	/**
	 * Pinned so the serialization id does not shift when the class is recompiled; it must be
	 * raised by hand when a change makes old serialized forms incompatible.
	 */
	private static final long serialVersionUID = 1L;

	private String group = "";
	private String icon = "";
	private int exchangeYP = 0;
	private String productName = "";
	private String productId = "";
	private String yp_type = "";

	public ExchangeRuleCsvInfo() {
	}

	public String getGroup() {
		return group;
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

	public int getExchangeYP() {
		return exchangeYP;
	}

	public void setExchangeYP(int exchangeYP) {
		this.exchangeYP = exchangeYP;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getYp_type() {
		return yp_type;
	}

	public void setYp_type(String yp_type) {
		this.yp_type = yp_type;
	}
}
