/*
 * Holds one question row with its title, total, my and average score, a font colour and a cmd,
 * action and actionParameter triple, all strings defaulting to empty.
 */
package com.norbemex.wisdom.teaching.message.info;

/** 我的试题得分的一行. */
public class TxtFillinQuesListInfo {
	private String title = "";
	private String totalScore = "";
	private String myScore = "";
	private String avgScore = "";
	/**
	 * The font colour is stored beside the scores but not derived from them; whoever fills the row
	 * chooses it, so changing myScore leaves the colour as it was.
	 */
	private String fontColor = "";
	private String cmd = "";
	private String action = "";
	private String actionParameter = "";

	public TxtFillinQuesListInfo() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTotalScore() {
		return totalScore;
	}

	public void setTotalScore(String totalScore) {
		this.totalScore = totalScore;
	}

	public String getMyScore() {
		return myScore;
	}

	public void setMyScore(String myScore) {
		this.myScore = myScore;
	}

	public String getAvgScore() {
		return avgScore;
	}

	public void setAvgScore(String avgScore) {
		this.avgScore = avgScore;
	}

	public String getFontColor() {
		return fontColor;
	}

	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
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
