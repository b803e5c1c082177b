/*
 * Setters store cmd, notifyUid, newsUid and playSeconds, and getExtraXMLString renders them as
 * four XML elements; the class has no getters, so the XML is the only way these values leave the
 * object.
 */
package com.norbemex.wisdom.teaching.score.resquest;

import android.content.Context;

import com.norbemex.wisdom.teaching.message.request.BaseRequest;

/**
 * @param cmd 指令
 * @param notify_uid 消息uid
 * @param news_uid 消息内容uid
 * @param play_seconds 视频播放时间
 */

public class ParentPlayVideoRequest extends BaseRequest{
	
	/**
	 * Each field starts empty, so a value that was never set is written as an empty element rather
	 * than as null.
	 */
	String cmd = "";
	String notifyUid = "";
	String newsUid = "";
	String playSeconds = "";
	
	
	public void setCmd(String cmd){
		this.cmd = cmd;
	}
	
	public void setNotifyUid(String notifyUid){
		this.notifyUid = notifyUid;
	}
	
	public void setNewsUid(String newsUid){
		this.newsUid = newsUid;
	}
	
	public void setPlaySeconds(String playSeconds){
		this.playSeconds = playSeconds;
	}
	
	@Override
    public String getExtraXMLString(Context context)
    {
        String sXML = "";
        sXML += "    <cmd>" + this.cmd + "</cmd>\n";
        sXML += "    <notify_uid>" + this.notifyUid + "</notify_uid>\n";
        sXML += "    <news_uid>" + this.newsUid + "</news_uid>\n";
        sXML += "    <play_seconds>" + this.playSeconds + "</play_seconds>\n";            
        return sXML;
    }
	
}
