/*
 * Holds one row of the student list shown when viewing a test question: uid, name, head, student
 * number, rank, score, a read flag, a fill-in uid, and a cmd, action and actionParameter triple.
 * Every field starts as an empty string, so unset text reads as "" rather than null. The class
 * only stores values and does no checking or conversion.
 */
package com.norbemex.wisdom.teaching.score.info;

/** 试题查看学生列表的一行. */
public class TQVStudentInfo {
	private String stuUid = "";
	private String name = "";
	private String head = "";
	private String stuNo = "";
	private String rank = "";
	private String score = "";
	private String isRead = "";
	private String fillinUid = "";
	/**
	 * cmd, action and actionParameter are carried exactly as given; nothing in this class links
	 * them or checks them against each other.
	 */
	private String cmd = "";
	private String action = "";
	private String actionParameter = "";

	public TQVStudentInfo() {
	}

	public void setStuUid(String stuUid) {
		this.stuUid = stuUid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getStuNo() {
		return stuNo;
	}

	public void setStuNo(String stuNo) {
		this.stuNo = stuNo;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public void setFillinUid(String fillinUid) {
		this.fillinUid = fillinUid;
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
