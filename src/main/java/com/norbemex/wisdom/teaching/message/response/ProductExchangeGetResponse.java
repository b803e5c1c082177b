/*
 * Holds a description, a product description url and a needExchange value kept as text.
 */
package com.norbemex.wisdom.teaching.message.response;

public class ProductExchangeGetResponse extends BaseResponse {

	/**
	 * Two accessor pairs share this field. setDesc and setExchangeDesc write it, and getDesc and
	 * getExchangeDesc read it, so a write through either pair is seen by both.
	 */
	private String desc = "";
	private String productDescUrl ="";
	/**
	 * Kept as a String, so callers compare text rather than test a boolean.
	 */
	private String needExchange = "";

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getNeedExchange() {
		return needExchange;
	}

	public void setNeedExchange(String needExchange) {
		this.needExchange = needExchange;
	}

	public String getProductDescUrl() {
		return productDescUrl;
	}

	public void setProductDescUrl(String productDescUrl) {
		this.productDescUrl = productDescUrl;
	}

	public String getExchangeDesc() {
		return this.desc;
	}

	public void setExchangeDesc(String desc) {
		this.desc = desc;
	}

	

}
