/*
 * Pairs a block title with the URL of its content page, both empty strings until set; the URL is
 * stored as given, without any format check.
 */
package com.norbemex.wisdom.teaching.message.info;

/** 学校概况版块的一项. */
public class ScSummaryBlockListInfo {
	private String title = "";
	private String contentPageUrl = "";

	public ScSummaryBlockListInfo() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContentPageUrl() {
		return contentPageUrl;
	}

	public void setContentPageUrl(String contentPageUrl) {
		this.contentPageUrl = contentPageUrl;
	}
}
