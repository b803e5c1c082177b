/*
 * Holds one row of score-distribution text as five mutable String fields with plain getters and
 * setters; no field has an initializer, so each reads null until set.
 */
package com.norbemex.wisdom.teaching.score.info;

public class ScoreDisCsvInfo {
	private String scoreSection;
	private String pNumber;
	private String ratio;
	private String Color;
	private String self;
	public String getScoreSection() {
		return scoreSection;
	}
	public String getpNumber() {
		return pNumber;
	}
	public String getRatio() {
		return ratio;
	}
	public String getColor() {
		return Color;
	}
	public String getSelf() {
		return self;
	}
	public void setScoreSection(String scoreSection) {
		this.scoreSection = scoreSection;
	}
	public void setpNumber(String pNumber) {
		this.pNumber = pNumber;
	}
	public void setRatio(String ratio) {
		this.ratio = ratio;
	}
	/**
	 * The field is spelled Color and the parameter color, so the bare assignment already targets
	 * the field without needing this.
	 */
	public void setColor(String color) {
		Color = color;
	}
	public void setSelf(String self) {
		this.self = self;
	}
}
