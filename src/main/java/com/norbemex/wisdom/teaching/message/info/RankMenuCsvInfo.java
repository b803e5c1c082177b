/*
 * Holds one ranking-menu entry: a group, icon, title and subtitle for display, and a cmd, action
 * and action_parameter triple, all strings defaulting to empty. Field and accessor names keep
 * their underscores, so setSub_title and getAction_parameter are the names callers must use.
 */
package com.norbemex.wisdom.teaching.message.info;

/** 排行榜菜单的一项. */
public class RankMenuCsvInfo {
	private String group = "";
	private String icon = "";
	private String title = "";
	private String sub_title = "";
	private String cmd = "";
	private String action = "";
	private String action_parameter = "";

	public RankMenuCsvInfo() {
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

	public void setSub_title(String sub_title) {
		this.sub_title = sub_title;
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

	public String getAction_parameter() {
		return action_parameter;
	}

	public void setAction_parameter(String action_parameter) {
		this.action_parameter = action_parameter;
	}
}
