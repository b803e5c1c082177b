/*
 * Holds one row of a chat list: the session's id, name, type and icon, an unread count, the last
 * chat time and message text, and the oppUser account id and role. Every field starts as "" and is
 * replaced only through its setter.
 */
package com.norbemex.wisdom.teaching.message.info;

public class ChatListInfo {
	
	private String senderIcon = "";
	/**
	 * sessionUid and sessionType use the same names as the fields on ChatingInfo.
	 */
	private String sessionUid = "";
	private String sessionName = "";
	private String sessionType = "";
	/**
	 * The unread count is a string, so callers must parse it before adding to it or comparing it;
	 * a row whose count was never set gives "".
	 */
	private String unReadCntInc = "";
	private String finalChatTime="";
	private String oppUserAccountUid="";
	private String oppUserRole="";
	private String lastMessageText="";
	
	public ChatListInfo(){}
	
	public String getSenderIcon() {
		return senderIcon;
	}
	
	public void setSenderIcon(String senderIcon) {
		this.senderIcon = senderIcon;
	}
	
	public String getSessionUid() {
		return sessionUid;
	}
	
	public void setSessionUid(String sessionUid) {
		this.sessionUid = sessionUid;
	}
	
	public String getSessionName() {
		return sessionName;
	}
	
	public void setSessionName(String sessionName) {
		this.sessionName = sessionName;
	}
	
	public String getSessionType() {
		return sessionType;
	}
	
	public void setSessionType(String sessionType) {
		this.sessionType= sessionType;
	}
	
	public String getUnReadCntInc() {
		return unReadCntInc;
	}
	
	public void setUnReadCntInc(String unReadCntInc) {
		this.unReadCntInc = unReadCntInc;
	}
	
	public String getFinalChatTime() {
		return finalChatTime;
	}
	
	public void setFinalChatTime(String finalChatTime) {
		this.finalChatTime = finalChatTime;
	}
	
	public String getOppUserAccountUid() {
		return oppUserAccountUid;
	}
	
	public void setOppUserAccountUid(String oppUserAccountUid) {
		this.oppUserAccountUid = oppUserAccountUid;
	}
	
	public String getOppUserRole() {
		return oppUserRole;
	}
	
	public void setOppUserRole(String oppUserRole) {
		this.oppUserRole = oppUserRole;
	}
	
	public String getLastMessageText() {
		return lastMessageText;
	}
	
	public void setLastMessageText(String lastMessageText) {
		this.lastMessageText = lastMessageText;
	}
}
