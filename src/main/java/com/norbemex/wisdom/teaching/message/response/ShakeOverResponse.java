/*
 * Holds the result of a shake: a gift image url, the bonus title, content url and image url, an
 * int current count, and hint and share text. Unlike its siblings, it can be Java-serialized.
 */
package com.norbemex.wisdom.teaching.message.response;

import java.io.Serializable;

/**
 * Only this class implements Serializable, not BaseResponse, so Java serialization saves only the
 * fields declared here. On reading back, the inherited error and dialog fields are rebuilt by the
 * no-arg constructor of BaseResponse and return to their defaults.
 */
public class ShakeOverResponse extends BaseResponse implements Serializable {

	/**
	 * Fixed, so a stream written by one build of this class can be read by another while the
	 * fields stay compatible. Changing the value makes streams already written fail to load.
	 */
	private static final long serialVersionUID = 2039079472343957859L;
	
	/**
	 * 礼物图片的URL
	 */
	private String giftImageUrl = "";
	
	/**
	 * <p>摇红包,中奖的标题</p>
	 * <p>如果商品没有中奖,则为空</p>
	 */
	private String bonusTitleText = "";
	
	/**
	 * <p>摇红包,中奖之后的URL</p>
	 * <p>没有中奖,则为空</p>
	 */
	private String bonusContentUrl = "";
	
	/**
	 * <p>摇红包,中奖之后,礼物图片的URL</p>
	 * <p>没有中奖,则为空</p>
	 */
	private String bonusImageUrl = "";
	
	/**
	 * 当前的玲币值
	 */
	private int current = 0;
	
	/**
	 * 提示信息
	 */
	private String hintMessageText = "";
	
	/**
	 * 中奖之后,分享的内容
	 */
	private String shareContentText = "";

	public String getGiftImageUrl() {
		return giftImageUrl;
	}

	public void setGiftImageUrl(String giftImageUrl) {
		this.giftImageUrl = giftImageUrl;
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
}
