/*
 * Holds one titled content line of user information plus isMsisdn, which is text rather than a
 * boolean and reads as empty until set.
 */
package com.norbemex.wisdom.teaching.message.info;

/** 用户信息列表的一行. */
public class UserInfoData1 {
	private String content = "";
	private String title = "";
	private String isMsisdn = "";

	public UserInfoData1() {
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIsMsisdn() {
		return isMsisdn;
	}

	public void setIsMsisdn(String isMsisdn) {
		this.isMsisdn = isMsisdn;
	}
}
