/*
 * Holds a vote area id and its name as package-private strings that stay null until set.
 */
package com.norbemex.wisdom.teaching.message.info;

public class TemplateDataMoreCsvHandler {

	String voteAreaId;
	String voteArea;

	public String getVoteAreaId() {
		return voteAreaId;
	}

	public void setVoteAreaId(String voteAreaId) {
		this.voteAreaId = voteAreaId;
	}

	public String getVoteArea() {
		return voteArea;
	}

	public void setVoteArea(String voteArea) {
		this.voteArea = voteArea;
	}

}
