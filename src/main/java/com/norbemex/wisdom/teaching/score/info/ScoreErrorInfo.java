/*
 * Holds one row in a list of students who answered wrongly: head icon, name, score, video time and
 * time, all as strings. Each field starts as an empty string, so a field reads as "" until a
 * setter stores something else.
 */
package com.norbemex.wisdom.teaching.score.info;

/** 错题学生的一行. */
public class ScoreErrorInfo {
	private String headIcon = "";
	private String name = "";
	private String score = "";
	private String videoTime = "";
	private String time = "";

	public ScoreErrorInfo() {
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getVideoTime() {
		return videoTime;
	}

	public void setVideoTime(String videoTime) {
		this.videoTime = videoTime;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
