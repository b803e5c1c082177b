/*
 * Holds the reply for entering the rolling view. Two image urls, a rule url and display text are
 * Strings. Current, time left and consume are ints, each 0 by default.
 */
package com.norbemex.wisdom.teaching.message.response;

public class RollingEnterResponse extends BaseResponse {
	
	/**
	 * 滚轮后面的背景图
	 */
	private String backgroundUrl = "";
	
	/**
	 *滚轮背景图
	 */
	private String rotaryTableUrl = "";
	
	/**
	 * 当前的玲币
	 */
	private int current = 0;
	
	/**
	 * No unit is given here; getTimeLeft returns whatever int was set, and 0 by default.
	 */
	private int timeLeft = 0;
	
	/**
	 * 进入滚轮，消耗的流量
	 */
	private int consume = 0;
	
	/**
	 * 抽奖规则的URL
	 */
	private String rollRuleUrl = "";
	
	/**
	 * 界面显示的信息
	 */
	private String showingText = "";

	public String getBackgroundUrl() {
		return backgroundUrl;
	}

	public void setBackgroundUrl(String backgroundUrl) {
		this.backgroundUrl = backgroundUrl;
	}

	public String getRotaryTableUrl() {
		return rotaryTableUrl;
	}

	public void setRotaryTableUrl(String rotaryTableUrl) {
		this.rotaryTableUrl = rotaryTableUrl;
	}

	/**
	 * getCurrentYP and getConsumeYP read the fields current and consume; the accessor names add a
	 * YP suffix that the fields lack.
	 */
	public int getCurrentYP() {
		return current;
	}

	public void setCurrentYP(int current) {
		this.current = current;
	}

	public int getTimeLeft() {
		return timeLeft;
	}

	public void setTimeLeft(int timeLeft) {
		this.timeLeft = timeLeft;
	}

	public int getConsumeYP() {
		return consume;
	}

	public void setConsumeYP(int consume) {
		this.consume = consume;
	}

	public String getRollRuleUrl() {
		return rollRuleUrl;
	}

	public void setRollRuleUrl(String rollRuleUrl) {
		this.rollRuleUrl = rollRuleUrl;
	}

	public String getShowingText() {
		return showingText;
	}

	public void setShowingText(String showingText) {
		this.showingText = showingText;
	}
}
