/*
 * Holds one question's class-wide figures (title, total score, average score and score rate), all
 * kept as strings that start empty.
 */
package com.norbemex.wisdom.teaching.message.info;

/** 班级试题得分分析的一行. */
public class TxtClassScoreQuesInfo {
	private String title = "";
	private String totalScore = "";
	private String avgScore = "";
	/**
	 * The rate is text as supplied and is not computed here from the average and total, so
	 * changing either leaves it as it was.
	 */
	private String rateScore = "";

	public TxtClassScoreQuesInfo() {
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

	public String getAvgScore() {
		return avgScore;
	}

	public void setAvgScore(String avgScore) {
		this.avgScore = avgScore;
	}

	public String getRateScore() {
		return rateScore;
	}

	public void setRateScore(String rateScore) {
		this.rateScore = rateScore;
	}
}
