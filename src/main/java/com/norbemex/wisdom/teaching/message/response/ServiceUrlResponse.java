/*
 * Holds one url string, exposed as getServiceUrl and setServiceUrl.
 */
package com.norbemex.wisdom.teaching.message.response;

public class ServiceUrlResponse extends BaseResponse {
	private String url = "";

	public String getServiceUrl() {
		return url;
	}

	public void setServiceUrl(String url) {
		this.url = url;
	}
	

}
