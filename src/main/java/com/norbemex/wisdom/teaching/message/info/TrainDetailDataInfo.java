/*
 * Holds one row of a training detail list: group, icon, title, subtitle, exam uid and a command,
 * action and parameter triple, all strings that default to empty and are set without validation.
 */
package com.norbemex.wisdom.teaching.message.info;

/** 训练详情的一行. */
public class TrainDetailDataInfo {
	private String group = "";
	private String icon = "";
	private String title = "";
	private String subTitle = "";
	/**
	 * The exam uid is opaque text; this class does not check that it is present before the row is
	 * used.
	 */
	private String examUid = "";
	private String command = "";
	private String action = "";
	private String parameter = "";

	public TrainDetailDataInfo() {
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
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

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getExamUid() {
		return examUid;
	}

	public void setExamUid(String examUid) {
		this.examUid = examUid;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}
}
