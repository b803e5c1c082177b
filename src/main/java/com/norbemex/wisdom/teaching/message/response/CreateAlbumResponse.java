/*
 * Adds one String field to the base reply, rollingTimeleft, which is kept as text rather than a
 * number.
 */
package com.norbemex.wisdom.teaching.message.response;

public class CreateAlbumResponse extends BaseResponse {
	/**
	 * 滚轮剩余时间
	 */
	private String rollingTimeleft = "";
	
	public String getRollingTimeleft() {
		return rollingTimeleft;
	}


	
	public void setRollingTimeleft(String rollingTimeleft) {
		this.rollingTimeleft = rollingTimeleft;
	}

}
