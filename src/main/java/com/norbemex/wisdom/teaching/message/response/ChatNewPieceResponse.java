/*
 * Holds two uids from a new chat piece reply, a chat log detail uid and a session uid, both empty
 * strings until set.
 */
package com.norbemex.wisdom.teaching.message.response;

public class ChatNewPieceResponse extends BaseResponse
{
	private String chatLogDetailUid = "";
	private String sessionUid       = "";
	
	public String getChatLogDetailUid()
	{
		return chatLogDetailUid;
	}
	
	public void setChatLogDetailUid(String chatLogDetailUid)
	{
		this.chatLogDetailUid = chatLogDetailUid;
	}
	
	public String getSessionUid()
	{
		return sessionUid;
	}
	
	public void setSessionUid(String sessionUid)
	{
		this.sessionUid = sessionUid;
	}
}
