/*
 * Holds one chat message: sender details, send time, message type and text, image and voice data,
 * the session id and type, two command, action and parameter triples for before and after, a
 * status and a log detail id. Most accessors store and return fields unchanged. getImageHeightInt
 * and getImageWidthInt parse the size strings. getVoiceDuration reformats the stored duration, so
 * what it returns differs from what setVoiceDuration stored.
 */
package com.norbemex.wisdom.teaching.message.info;

public class ChatingInfo {
	private String senderIcon = "";
	private String senderRole = "";
	private String senderName = "";
	private String senderUid = "";
	private String sendTime = "";
	private String messageType = "";
	private String messageText = "";
	private String imageFullUrl = "";
	private String imageIconUrl = "";
	/**
	 * Width and height are stored as strings and only the Int getters convert them; each has a
	 * string setter but there is no int setter.
	 */
	private String imageWidth = "";
	private String imageHeight = "";
	private String voiceUrl = "";
	private String voiceDuration = "";
	private String scopii = "";
	private String sessionUid = "";
	private String sessionType = "";
	/**
	 * beforeCmd, beforeAction and beforeParameter form one set, and the after fields below form a
	 * second; both sets default to "".
	 */
	private String beforeCmd = "";
	private String beforeAction = "";
	private String beforeParameter = "";
	private String afterCmd = "";
	private String afterAction = "";
	private String afterParameter = "";
	private String infoStatus = "";
	private String chatLogDetailUid = "";
	
	public ChatingInfo(){}
	
	public String getScopii() {
		return scopii;
	}

	public void setScopii(String scopii) {
		this.scopii = scopii;
	}

	public String getSessionUid() {
		return sessionUid;
	}

	public void setSessionUid(String sessionUid) {
		this.sessionUid = sessionUid;
	}

	public String getBeforeCmd() {
		return beforeCmd;
	}

	public void setBeforeCmd(String beforeCmd) {
		this.beforeCmd = beforeCmd;
	}

	public String getBeforeAction() {
		return beforeAction;
	}

	public void setBeforeAction(String beforeAction) {
		this.beforeAction = beforeAction;
	}

	public String getBeforeParameter() {
		return beforeParameter;
	}

	public void setBeforeParameter(String beforeParameter) {
		this.beforeParameter = beforeParameter;
	}

	public String getAfterCmd() {
		return afterCmd;
	}

	public void setAfterCmd(String afterCmd) {
		this.afterCmd = afterCmd;
	}

	public String getAfterAction() {
		return afterAction;
	}

	public void setAfterAction(String afterAction) {
		this.afterAction = afterAction;
	}

	public String getAfterParameter() {
		return afterParameter;
	}

	public void setAfterParameter(String afterParameter) {
		this.afterParameter = afterParameter;
	}
	
	public String getSenderIcon() {
		return senderIcon;
	}
	
	public void setSenderIcon(String senderIcon) {
		this.senderIcon = senderIcon;
	}

	public String getSenderRole() {
		return senderRole;
	}

	public void setSenderRole(String senderRole) {
		this.senderRole = senderRole;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}
	
	public String getSenderUid() {
		return senderUid;
	}
	
	public void setSenderUid(String senderUid) {
		this.senderUid = senderUid;
	}

	public String getSessionType() {
		return sessionType;
	}

	public void setSessionType(String sessionType) {
		this.sessionType = sessionType;
	}
	
	public String getSendTime() {
		return sendTime;
	}
	
	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}
	
	public String getMessageType() {
		return messageType;
	}
	
	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}
	
	public String getMessageText() {
		return messageText;
	}
	
	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}
	
	public String getImageFullUrl() {
		return imageFullUrl;
	}
	
	public void setImageFullUrl(String imageFullUrl) {
		this.imageFullUrl = imageFullUrl;
	}
	
	public String getImageIconUrl() {
		return imageIconUrl;
	}
	
	public void setImageIconUrl(String imageIconUrl) {
		this.imageIconUrl = imageIconUrl;
	}
	
	public String getImageWidth() {
		return imageWidth;
	}
	
	public void setImageWidth(String imageWidth) {
		this.imageWidth = imageWidth;
	}
	
	public String getImageHeight() {
		return imageHeight;
	}
	
	/**
	 * Returns 0 for an empty height, otherwise Integer.parseInt of the stored text. For example,
	 * "240" gives 240, while text such as "240px" or " 240" throws NumberFormatException, and a
	 * height set to null fails at the equals call.
	 */
	public int getImageHeightInt() {
		int tmpInt = 0;
		if (!imageHeight.equals("")) {
			tmpInt = Integer.parseInt(imageHeight);
		}
		return tmpInt;
	}
	
	public void setImageHeight(String imageHeight) {
		this.imageHeight = imageHeight;
	}
	
	/**
	 * Applies the same rule as getImageHeightInt to imageWidth: "" gives 0, digits are parsed, and
	 * other text throws.
	 */
	public int getImageWidthInt() {
		int tmpInt = 0;
		if (!imageWidth.equals("")) {
			tmpInt = Integer.parseInt(imageWidth);
		}
		return tmpInt;
	}
	
	public String getVoiceUrl() {
		return voiceUrl;
	}
	
	public void setVoiceUrl(String voiceUrl) {
		this.voiceUrl = voiceUrl;
	}
	
	/**
	 * Formats the stored duration for display, using a double quote as the seconds mark.
	 */
	public String getVoiceDuration() {
		String retStr = "";
		// A null value, possible only after setVoiceDuration(null), returns "".
		if (voiceDuration != null) {
			int n = voiceDuration.indexOf(".");
			// A dot after the first character cuts the text there and appends a double quote, so
			// "12.5" gives 12". A leading dot (n == 0) or no dot at all falls to the else branch.
			if (n > 0) {
				retStr = voiceDuration.substring(0, n) + "\"";
			} else {
				// Each 's' becomes a double quote, so "12s" gives 12" and "12" is returned
				// unchanged; a value such as "12.5s" never reaches this branch and loses its 's'
				// in the branch above.
				retStr = voiceDuration.replace('s', '"');
			}
		}
		return retStr;
	}
	
	public void setVoiceDuration(String voiceDuration) {
		this.voiceDuration = voiceDuration;
	}

	public String getInfoStatus() {
		return infoStatus;
	}

	public void setInfoStatus(String infoStatus) {
		this.infoStatus = infoStatus;
	}

	public String getChatLogDetailUid() {
		return chatLogDetailUid;
	}

	public void setChatLogDetailUid(String chatLogDetailUid) {
		this.chatLogDetailUid = chatLogDetailUid;
	}
	

}
