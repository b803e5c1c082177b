/*
 * Request reporting a play time for a question in a paper; its four string fields default to empty
 * and getExtraXMLString writes them as cmd, paper_uid, ques_uid and play_seconds elements.
 */
package com.norbemex.wisdom.teaching.score.resquest;

import android.content.Context;

import com.norbemex.wisdom.teaching.message.request.BaseRequest;

public class PaperVideoPlayRequest extends BaseRequest{
	
	/**
	 * cmd 指令
	 * paper_uid 试卷uid
	 * ques_uid 题目uid
	 * play_seconds 视频播放时间
	 */	
	private String cmd = "";
	private String paperUid = "";
	private String quesUid = "";
	private String playSeconds = "";
	
	public String getCmd() {
		return cmd;
	}
	public void setCmd(String cmd) {
		this.cmd = cmd;
	}
	public String getPaperUid() {
		return paperUid;
	}
	public void setPaperUid(String paperUid) {
		this.paperUid = paperUid;
	}
	public String getQuesUid() {
		return quesUid;
	}
	public void setQuesUid(String quesUid) {
		this.quesUid = quesUid;
	}
	public String getPlaySeconds() {
		return playSeconds;
	}
	public void setPlaySeconds(String playSeconds) {
		this.playSeconds = playSeconds;
	}
	
	/**
	 * Values are inserted without escaping; for example, paperUid "p1", quesUid "q2" and
	 * playSeconds "30" give four lines ending with "<play_seconds>30</play_seconds>", each
	 * indented four spaces.
	 */
	@Override
    public String getExtraXMLString(Context context)
    {
        String sXML = "";
        sXML += "    <cmd>" + this.cmd + "</cmd>\n";
        sXML += "    <paper_uid>" + this.paperUid + "</paper_uid>\n";
        sXML += "    <ques_uid>" + this.quesUid + "</ques_uid>\n";
        // playSeconds is a string, so no numeric check happens before it is written.
        sXML += "    <play_seconds>" + this.playSeconds + "</play_seconds>\n";            
        return sXML;
    }
	
}
