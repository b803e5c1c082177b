/*
 * Describes one forum board entry: group, icon, title and subtitle, and a command, action and
 * parameter triple, each a string that starts empty and holds whatever its setter last received.
 */
package com.norbemex.wisdom.teaching.message.info;

/** 论坛版块的一行. */
public class BBSBlockInfo {
	private String group = "";
	private String icon = "";
	private String title = "";
	private String subTitle = "";
	/**
	 * Command, action and parameter are opaque text here; nothing validates them or ties them to
	 * one another.
	 */
	private String command = "";
	private String action = "";
	private String parameter = "";

	public BBSBlockInfo() {
	}

	public void setGroup(String group) {
		this.group = group;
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

	public String getCommand() {
		return command;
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

	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}
}
