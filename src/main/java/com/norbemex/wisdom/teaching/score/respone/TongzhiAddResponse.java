/*
 * Response object extending BaseResponse with two identifier strings, notify_uid and news_uid,
 * which start empty rather than null until they are set.
 */
package com.norbemex.wisdom.teaching.score.respone;

import com.norbemex.wisdom.teaching.message.response.BaseResponse;

public class TongzhiAddResponse extends BaseResponse{
	
	String notify_uid = "";
	String news_uid = "";
	
	
	public String getNotify_uid() {
		return notify_uid;
	}
	public void setNotify_uid(String notify_uid) {
		this.notify_uid = notify_uid;
	}
	public String getNews_uid() {
		return news_uid;
	}
	public void setNews_uid(String news_uid) {
		this.news_uid = news_uid;
	}

	
}
