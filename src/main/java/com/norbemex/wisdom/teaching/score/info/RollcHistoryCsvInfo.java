/*
 * Holds one roll-call history entry as public string fields with getters and setters; the three
 * count fields also have int getters that parse their text.
 */
package com.norbemex.wisdom.teaching.score.info;

public class RollcHistoryCsvInfo {
	public String rollc_time;
	public String late_cnt;
	public String equit_cnt;
	public String miss_cnt;
	public String can_edit;
	public String rollc_uid;
	public String img_url;
	public String cmd;
	public String action;
	public String action_parameter;

	public String getRollc_time() {
		return rollc_time;
	}

	public void setRollc_time(String rollc_time) {
		this.rollc_time = rollc_time;
	}

	public String getLate_cnt() {
		return late_cnt;
	}
	
	/**
	 * Returns 0 for "" and otherwise parses, so "3" gives 3; a non-numeric value makes
	 * Integer.parseInt throw NumberFormatException, and a null field throws NullPointerException,
	 * since no field here has a default.
	 */
	public int getLateCnt() {
		return late_cnt.equals("") ? 0 : Integer.parseInt(late_cnt);
	}
	
	public void setLate_cnt(String late_cnt) {
		this.late_cnt = late_cnt;
	}

	public String getEquit_cnt() {
		return equit_cnt;
	}
	
	public void setEquit_cnt(String equit_cnt) {
		this.equit_cnt = equit_cnt;
	}
	
	/**
	 * Uses the same parsing rule as getLateCnt, so "" gives 0 and "12" gives 12.
	 */
	public int getEquitCnt() {
		return equit_cnt.equals("") ? 0 : Integer.parseInt(equit_cnt);
	}
	
	public String getMiss_cnt() { 
		return miss_cnt;
	}

	public void setMiss_cnt(String miss_cnt) {
		this.miss_cnt = miss_cnt;
	}
	
	/**
	 * The String getter still returns the raw text, so "" and "0" differ there but both read as 0
	 * here.
	 */
	public int getMissCnt() {
		return miss_cnt.equals("") ? 0 : Integer.parseInt(miss_cnt);
	}
	public String getCan_edit() {
		return can_edit;
	}

	public void setCan_edit(String can_edit) {
		this.can_edit = can_edit;
	}

	public String getRollc_uid() {
		return rollc_uid;
	}

	public void setRollc_uid(String rollc_uid) {
		this.rollc_uid = rollc_uid;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getAction_parameter() {
		return action_parameter;
	}

	public void setAction_parameter(String action_parameter) {
		this.action_parameter = action_parameter;
	}
}
