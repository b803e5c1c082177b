/*
 * Holds the result of a rolling start as plain fields: four ints, one boolean and six Strings.
 * Each defaults to 0, false or an empty string, and the accessors neither check nor convert
 * values.
 */
package com.norbemex.wisdom.teaching.message.response;

public class RollingStartResponse extends BaseResponse {
	
	private String showingText = "";

	/**
	 * Read and written through getStopAngle and setStopAngle rather than accessors named after the
	 * field. No range is enforced, so any int, negative or above 360, is kept as given.
	 */
	private int angle = 0;
	
	private int timeLeft = 0;
	
	/**
	 * The bonus title, content url and image url are three separate fields. Nothing here ties them
	 * together, so one can be set while the others stay empty.
	 */
	private String bonusTitleText = "";
	
	private String bonusContentUrl = "";
	
	private String bonusImageUrl = "";
	
	/**
	 * Exposed as getCurrentYP, the same accessor name that the other reply types use for their
	 * current field.
	 */
	private int current = 0;
	
	/**
	 * Read and written only through getCurrentFlow and setCurrentFlow, and 0 until set.
	 */
	private int flow = 0;
	
	private String hintMessageText = "";
	
	private String shareContentText = "";
	
	/**
	 * <p>滚轮结束之后,是否有新的待兑换商品列表</p>
	 */
	private boolean newWaitProdList = false;

	public int getStopAngle() {
		return angle;
	}

	public void setStopAngle(int stopAngle) {
		this.angle = stopAngle;
	}

	public int getTimeLeft() {
		return timeLeft;
	}

	public void setTimeLeft(int timeLeft) {
		this.timeLeft = timeLeft;
	}

	public String getBonusTitleText() {
		return bonusTitleText;
	}

	public void setBonusTitleText(String bonusTitleText) {
		this.bonusTitleText = bonusTitleText;
	}

	public String getBonusContentUrl() {
		return bonusContentUrl;
	}

	public void setBonusContentUrl(String bonusContentUrl) {
		this.bonusContentUrl = bonusContentUrl;
	}

	public String getBonusImageUrl() {
		return bonusImageUrl;
	}

	public void setBonusImageUrl(String bonusImageUrl) {
		this.bonusImageUrl = bonusImageUrl;
	}

	public int getCurrentYP() {
		return current;
	}

	public void setCurrentYP(int current) {
		this.current = current;
	}

	public int getCurrentFlow() {
		return flow;
	}

	public void setCurrentFlow(int flow) {
		this.flow = flow;
	}

	public String getHintMessageText() {
		return hintMessageText;
	}

	public void setHintMessageText(String hintMessageText) {
		this.hintMessageText = hintMessageText;
	}

	public String getShareContentText() {
		return shareContentText;
	}

	public void setShareContentText(String shareContentText) {
		this.shareContentText = shareContentText;
	}

	/**
	 * Uses get rather than is for this boolean, so callers call getNewWaitProdList.
	 */
	public boolean getNewWaitProdList() {
		return newWaitProdList;
	}

	public void setNewWaitProdList(boolean newWaitProdList) {
		this.newWaitProdList = newWaitProdList;
	}

	public String getShowingText() {
		return showingText;
	}

	public void setShowingText(String showingText) {
		this.showingText = showingText;
	}
}
