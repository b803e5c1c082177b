/*
 * Holds one row of a ranked answer list: ranking icon and position, the student's head icon, name
 * and score, and a command, action and parameter triple, all strings defaulting to empty.
 */
package com.norbemex.wisdom.teaching.message.info;

/** 学生答题详情（排名）的一行. */
public class TrainStudentAnswerDetailCsvInfo {
	private String rankingIcon = "";
	/**
	 * Position and score are text, so ordering rows by these strings puts "10" before "9"; numeric
	 * order needs the values parsed first.
	 */
	private String rankingPosition = "";
	private String headIcon = "";
	private String studentName = "";
	private String score = "";
	private String command = "";
	private String action = "";
	private String parameter = "";

	public TrainStudentAnswerDetailCsvInfo() {
	}

	public void setRankingIcon(String rankingIcon) {
		this.rankingIcon = rankingIcon;
	}

	public String getRankingPosition() {
		return rankingPosition;
	}

	public void setRankingPosition(String rankingPosition) {
		this.rankingPosition = rankingPosition;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public void setCommand(String command) {
		this.command = command;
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
