/*
 * Holds one row of a star ranking: rank, head icon, name, score, student number and an updown
 * value, all as strings with plain setters and getters. Each field starts as an empty string, so
 * an unset field reads as "" rather than null.
 */
package com.norbemex.wisdom.teaching.score.info;

/** 成绩排名（明星榜）的一行. */
public class ScoreRankStarInfo {
	private String rank = "";
	private String headIcon = "";
	private String name = "";
	private String score = "";
	private String stuNo = "";
	private String updown = "";

	public ScoreRankStarInfo() {
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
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

	public String getStuNo() {
		return stuNo;
	}

	public void setStuNo(String stuNo) {
		this.stuNo = stuNo;
	}

	public String getUpdown() {
		return updown;
	}

	public void setUpdown(String updown) {
		this.updown = updown;
	}
}
