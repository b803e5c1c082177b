/*
 * Holds one knowledge-point summary row: icon, title, subtitle, a star count, a number tip and a
 * cmd, action and actionParameter triple. Strings default to empty and the star count to zero.
 */
package com.norbemex.wisdom.teaching.message.info;

/** 训练知识点汇总的一行. */
public class TrainKnowledgeSummaryInfo {
	private String icon = "";
	private String title = "";
	private String subTitle = "";
	/**
	 * An int with no bounds check, so a negative or very large count is stored as given; zero is
	 * also what an unset row reports.
	 */
	private int starCnt = 0;
	private String numTips = "";
	private String cmd = "";
	private String action = "";
	private String actionParameter = "";

	public TrainKnowledgeSummaryInfo() {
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

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public int getStarCnt() {
		return starCnt;
	}

	public void setStarCnt(int starCnt) {
		this.starCnt = starCnt;
	}

	public String getNumTips() {
		return numTips;
	}

	public void setNumTips(String numTips) {
		this.numTips = numTips;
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
