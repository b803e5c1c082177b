/*
 * Adds a publisher icon and a content image to the fields inherited from CacheListItemCsvInfo,
 * both as strings that start empty and are set without checks.
 */
package com.norbemex.wisdom.teaching.message.info;

/** 通知列表的一行. */
public class NoticeCsvInfo extends CacheListItemCsvInfo {
	private String publishTeacherIcon = "";
	private String contentImageIcon = "";

	public NoticeCsvInfo() {
	}

	public String getPublishTeacherIcon() {
		return publishTeacherIcon;
	}

	public void setPublishTeacherIcon(String publishTeacherIcon) {
		this.publishTeacherIcon = publishTeacherIcon;
	}

	public String getContentImageIcon() {
		return contentImageIcon;
	}

	public void setContentImageIcon(String contentImageIcon) {
		this.contentImageIcon = contentImageIcon;
	}
}
