/*
 * Builds the extra XML for a vote submission. The constructor stamps the WeiKeSubMitVote
 * transaction code, and getExtraXMLString writes lesson_uid and vote_cnt elements from two public
 * fields that start as empty strings.
 */
package com.norbemex.wisdom.teaching.message.request;

import android.content.Context;

import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;

public class WeiKeSubmitVoteRequest extends BaseRequest   {
	
	public String lessonUid = "";
	public String VoteCnt = "";
	
	public WeiKeSubmitVoteRequest(){
		// Set in the constructor so every instance carries the code before any setter runs.
		this.setTransCode(NorbemexEnumUtil.TransCode.WeiKeSubMitVote.toString());
	}
	
	public String getLessonUid() {
		return lessonUid;
	}

	public void setLessonUid(String lessonUid) {
		this.lessonUid = lessonUid;
	}

	public String getVoteCnt() {
		return VoteCnt;
	}

	public void setVoteCnt(String voteCnt) {
		VoteCnt = voteCnt;
	}

	@Override
	public String getExtraXMLString(Context context) {
		String sXML = "";
		sXML += "<lesson_uid>" + this.lessonUid + "</lesson_uid>\n";
		sXML += "<vote_cnt>" + this.VoteCnt + "</vote_cnt>\n";
		return sXML;
	}

}
