/*
 * Stores one point of a score trend as nine package-private String fields with plain accessors. No
 * field is initialized, so each getter returns null until its setter runs, and the values are kept
 * as text without any parsing or range check.
 */
package com.norbemex.wisdom.teaching.score.info;

public class ScorigTrendInfo {
	
	
	String date;  // 考试日期
	String name;  // 考试名称
	String course;  // 考试科目
	String score;  // 考试得分
	String avgScore; // 平均得分
	String rank; // 考试排名
	String deflection; // 得分偏差 
	String ratio; // 得分率 
	String grade; // 等级
	
	
	public String getDate() {
		return date;
	}
	public String getName() {
		return name;
	}
	public String getCourse() {
		return course;
	}
	public String getScore() {
		return score;
	}
	public String getAvgScore() {
		return avgScore;
	}
	public String getRank() {
		return rank;
	}
	public String getDeflection() {
		return deflection;
	}
	public String getRatio() {
		return ratio;
	}
	public String getGrade() {
		return grade;
	}
	/**
	 * Setters overwrite without validation; because the fields are package-private, other classes
	 * in this package can also change them without going through these methods.
	 */
	public void setDate(String date) {
		this.date = date;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setCourse(String course) {
		this.course = course;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public void setAvgScore(String avgScore) {
		this.avgScore = avgScore;
	}
	public void setRank(String rank) {
		this.rank = rank;
	}
	public void setDeflection(String deflection) {
		this.deflection = deflection;
	}
	public void setRatio(String ratio) {
		this.ratio = ratio;
	}
	public void setGrade(String grade) {
		this.grade = grade;
	}
	
	
}
