/*
 * Holds one score detail row: row id, display mode, icon, title, subtitle, description text with
 * its indent mode, exInfo01 and a cmd, action and actionParameter triple. All eleven fields are
 * strings that default to empty, and the class neither parses nor checks them, leaving every
 * meaning to its users.
 */
package com.norbemex.wisdom.teaching.score.info;

/** 成绩详情的一行. */
public class ScoreDetailInfo {
	private String rowId = "";
	/**
	 * Text, not an enum, so an unknown or empty mode is stored as readily as a known one.
	 */
	private String displayMode = "";
	private String icon = "";
	private String title = "";
	private String subTitle = "";
	private String descText = "";
	/**
	 * Set separately from descText, so changing the text leaves the indent mode as it was.
	 */
	private String descTextIndentMode = "";
	private String exInfo01 = "";
	private String cmd = "";
	private String action = "";
	private String actionParameter = "";

	public ScoreDetailInfo() {
	}

	public void setRowId(String rowId) {
		this.rowId = rowId;
	}

	public String getDisplayMode() {
		return displayMode;
	}

	public void setDisplayMode(String displayMode) {
		this.displayMode = displayMode;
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

	public String getDescText() {
		return descText;
	}

	public void setDescText(String descText) {
		this.descText = descText;
	}

	public void setDescTextIndentMode(String descTextIndentMode) {
		this.descTextIndentMode = descTextIndentMode;
	}

	public String getExInfo01() {
		return exInfo01;
	}

	public void setExInfo01(String exInfo01) {
		this.exInfo01 = exInfo01;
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
