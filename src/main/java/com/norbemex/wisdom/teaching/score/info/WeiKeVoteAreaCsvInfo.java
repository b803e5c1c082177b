/*
 * Holds a vote area text and its id as package-private Strings that read null until their setters
 * run.
 */
package com.norbemex.wisdom.teaching.score.info;

public class WeiKeVoteAreaCsvInfo {
	String voteArea;
	String voteAreaId;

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
