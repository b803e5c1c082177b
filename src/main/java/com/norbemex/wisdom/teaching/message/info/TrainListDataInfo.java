/*
 * Holds one training list row: icon, title, training uid, course name, status text and status icon
 * type, a time-limit description and a cmd, action and actionParameter triple. Every field is a
 * string that starts empty, so a row built by the no-argument constructor reads as blank until the
 * setters fill it.
 */
package com.norbemex.wisdom.teaching.message.info;

/** 训练列表的一行. */
public class TrainListDataInfo {
	private String icon = "";
	private String title = "";
	private String trainUid = "";
	private String courseName = "";
	/**
	 * Status is split into display text and a separate icon type, set independently, so a caller
	 * who changes one must also set the other to keep them consistent.
	 */
	private String statusText = "";
	private String statusIconType = "";
	private String timeLimitDesc = "";
	private String cmd = "";
	private String action = "";
	private String actionParameter = "";

	public TrainListDataInfo() {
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

	public void setTrainUid(String trainUid) {
		this.trainUid = trainUid;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getStatusText() {
		return statusText;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	public String getStatusIconType() {
		return statusIconType;
	}

	public void setStatusIconType(String statusIconType) {
		this.statusIconType = statusIconType;
	}

	public String getTimeLimitDesc() {
		return timeLimitDesc;
	}

	public void setTimeLimitDesc(String timeLimitDesc) {
		this.timeLimitDesc = timeLimitDesc;
	}

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getActionParameter() {
		return actionParameter;
	}

	public void setActionParameter(String actionParameter) {
		this.actionParameter = actionParameter;
	}
}
