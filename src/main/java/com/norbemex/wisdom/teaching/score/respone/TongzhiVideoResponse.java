/*
 * Response object extending BaseResponse with one identifier string, puctaVideoUid, whose getter
 * returns an empty string, not null, until it is set.
 */
package com.norbemex.wisdom.teaching.score.respone;

import com.norbemex.wisdom.teaching.message.response.BaseResponse;

public class TongzhiVideoResponse extends BaseResponse{
	
	
	String puctaVideoUid = "";

	public String getPuctaVideoUid() {
		return puctaVideoUid;
	}

	public void setPuctaVideoUid(String puctaVideoUid) {
		this.puctaVideoUid = puctaVideoUid;
	}
	
	
}
