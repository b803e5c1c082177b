/*
 * Holds one row of a read list (icon, title, subtitle, num and time), all strings that start
 * empty; num and time are stored as text without parsing.
 */
package com.norbemex.wisdom.teaching.score.info;

/** 资讯已读列表的一行. */
public class NewsReadedListInfo {
	private String icon = "";
	private String title = "";
	private String subTitle = "";
	private String num = "";
	private String time = "";

	public NewsReadedListInfo() {
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
