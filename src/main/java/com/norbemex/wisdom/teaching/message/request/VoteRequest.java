package com.norbemex.wisdom.teaching.message.request;

import android.content.Context;

/**
 * Request body for a vote. The fields have no defaults, so they stay null until the setters are
 * called.
 */
public class VoteRequest extends BaseRequest {
	String cmd;
	String works_uid;
	String vote_cnt;	

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getWorks_uid() {
		return works_uid;
	}

	public void setWorks_uid(String works_uid) {
		this.works_uid = works_uid;
	}

	public String getVote_cnt() {
		return vote_cnt;
	}

	public void setVote_cnt(String vote_cnt) {
		this.vote_cnt = vote_cnt;
	}

	@Override
	public String getExtraXMLString(Context context) {
		String sXML = "";
		// Angle brackets are turned into entities so that a value like "a<b" becomes "a&lt;b" and
		// cannot open a new element.
		sXML += "    <cmd>" + this.cmd.replace("<", "&lt;").replace(">", "&gt;")
				+ "</cmd>\n";
		sXML += "    <works_uid>" + this.works_uid
				.replace("<", "&lt;").replace(">", "&gt;") + "</works_uid>\n";
		// vote_cnt is appended as it is, with no entity replacement.
		sXML += "        <vote_cnt>" + this.vote_cnt + "</vote_cnt>\n";
		

		return sXML;
	}

}
