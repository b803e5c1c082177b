/*
 * Describes one question on a test paper through fifteen String fields that start as empty
 * strings, exposed by unchecked getters and setters. Scores, averages and counts are kept as text,
 * so callers convert them themselves, and an unset field reads as "" rather than null.
 */
package com.norbemex.wisdom.teaching.score.info;

public class TestPaperInfo {
	private String quesNo = "";
	private String title = "";
	private String fullScore = "";
	private String score = "";
	private String avgScore = "";
	private String outRoundArea = "";
	private String inRoundColor = "";
	/**
	 * The field and its accessors getRadio and setRadio share this exact spelling, which any
	 * name-based mapping has to match.
	 */
	private String radio = "";
	private String isRight = "";
	private String hasVideo = "";
	private String cmd = "";
	private String action = "";
	private String actionParameter = "";
	private String quesUid = "";
	private String peopleNum = "";
	
	
	public String getQuesNo() {
		return quesNo;
	}
	public void setQuesNo(String quesNo) {
		this.quesNo = quesNo;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getFullScore() {
		return fullScore;
	}
	public void setFullScore(String fullScore) {
		this.fullScore = fullScore;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getAvgScore() {
		return avgScore;
	}
	public void setAvgScore(String avgScore) {
		this.avgScore = avgScore;
	}
	public String getOutRoundArea() {
		return outRoundArea;
	}
	public void setOutRoundArea(String outRoundArea) {
		this.outRoundArea = outRoundArea;
	}
	public String getInRoundColor() {
		return inRoundColor;
	}
	public void setInRoundColor(String inRoundColor) {
		this.inRoundColor = inRoundColor;
	}
	/**
	 * isRight is a String, so the accessor is getIsRight rather than a boolean-style is method,
	 * and any true/false meaning is carried as text.
	 */
	public String getIsRight() {
		return isRight;
	}
	public void setIsRight(String isRight) {
		this.isRight = isRight;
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
	public String getHasVideo() {
		return hasVideo;
	}
	public void setHasVideo(String hasVideo) {
		this.hasVideo = hasVideo;
	}
	public String getRadio() {
		return radio;
	}
	public void setRadio(String radio) {
		this.radio = radio;
	}
	public String getQuesUid() {
		return quesUid;
	}
	public void setQuesUid(String quesUid) {
		this.quesUid = quesUid;
	}
	public String getPeopleNum() {
		return peopleNum;
	}
	/**
	 * Passing null here, as with any setter in this class, replaces the empty-string default so
	 * the getter then returns null.
	 */
	public void setPeopleNum(String peopleNum) {
		this.peopleNum = peopleNum;
	}
	
	
}
