/*
 * Holds an icon, title and subtitle as strings that start empty and change only through the
 * setters; NoticeReadCsvInfo and NoticeUnReadCsvInfo reuse this shape by extending it.
 */
package com.norbemex.wisdom.teaching.message.info;

/** 兑换历史的一行（图标、标题、副标题）. */
public class ExchangeHistoryCsvInfo {
	private String icon = "";
	private String title = "";
	private String subTitle = "";

	public ExchangeHistoryCsvInfo() {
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

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}
}
