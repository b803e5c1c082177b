/*
 * Holds one summary record of eight string fields, each starting as "" and exposed through a
 * getter and setter pair, with no parsing or checks.
 */
package com.norbemex.wisdom.teaching.score.info;

public class LearningMainInfo {
	/**
	 * The fields are package-private, so classes in this package can read or assign them directly
	 * without the setters.
	 */
	String subject = "";
	String title = "";
	/**
	 * fullScore and avgScore are text, so a caller doing arithmetic must parse them and handle the
	 * "" default.
	 */
	String fullScore = "";
	String avgScore = "";
	String pNumber = "";
	String date = "";
	String paper_uid = "";
	String exam_type = "";
	
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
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
	public String getAvgScore() {
		return avgScore;
	}
	public void setAvgScore(String avgScore) {
		this.avgScore = avgScore;
	}
	public String getpNumber() {
		return pNumber;
	}
	public void setpNumber(String pNumber) {
		this.pNumber = pNumber;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getPaper_uid() {
		return paper_uid;
	}
	public void setPaper_uid(String paper_uid) {
		this.paper_uid = paper_uid;
	}
	public String getExam_type() {
		return exam_type;
	}
	public void setExam_type(String exam_type) {
		this.exam_type = exam_type;
	}
}
