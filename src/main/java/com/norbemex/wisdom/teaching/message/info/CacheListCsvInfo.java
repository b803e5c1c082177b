/*
 * Describes one cached list as a set of fields: its id, a list type, a block id, and two command,
 * action and parameter triples for dragging after and before. It also holds two time strings and
 * two count and ranking strings. The accessors for uid and type are named ListUid and ListType.
 * Values are set one by one through setters after the empty constructor.
 */
package com.norbemex.wisdom.teaching.message.info;

import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;

public class CacheListCsvInfo {
	private String uid = "";
	/**
	 * Starts at CacheListType.None, so an entry whose type was never set reports None; setListType
	 * stores whatever it receives, null included.
	 */
	private NorbemexEnumUtil.CacheListType type = NorbemexEnumUtil.CacheListType.None;
	private String blockId = "";
	/**
	 * The three dragAfter fields form one command, action and parameter set, and the three
	 * dragBefore fields below form a second; each defaults to "".
	 */
	private String dragAfterCommand = "";
	private String dragAfterAction = "";
	private String dragAfterParameter = "";
	private String dragBeforeCommand = "";
	private String dragBeforeAction = "";
	private String dragBeforeParameter = "";
	/**
	 * Both times are kept as raw strings, with no parsing or format check.
	 */
	private String createTime = "";
	private String cacheTime = "";
	/**
	 * Count and ranking are also strings, so ordering entries by them needs conversion by the
	 * caller.
	 */
	private String paiseCount = "";
	private String paiseRanking = "";
	
	public CacheListCsvInfo(){}
	
	public String getListUid() {
		return uid;
	}

	public void setListUid(String listUid) {
		this.uid = listUid;
	}

	public NorbemexEnumUtil.CacheListType getListType() {
		return type;
	}

	public void setListType(NorbemexEnumUtil.CacheListType listType) {
		this.type = listType;
	}

	public String getBlockId() {
		return blockId;
	}

	public void setBlockId(String blockId) {
		this.blockId = blockId;
	}

	public String getDragAfterCommand() {
		return dragAfterCommand;
	}

	public void setDragAfterCommand(String dragAfterCommand) {
		this.dragAfterCommand = dragAfterCommand;
	}

	public String getDragAfterAction() {
		return dragAfterAction;
	}

	public void setDragAfterAction(String dragAfterAction) {
		this.dragAfterAction = dragAfterAction;
	}

	public String getDragAfterParameter() {
		return dragAfterParameter;
	}

	public void setDragAfterParameter(String dragAfterParameter) {
		this.dragAfterParameter = dragAfterParameter;
	}

	public String getDragBeforeCommand() {
		return dragBeforeCommand;
	}

	public void setDragBeforeCommand(String dragBeforeCommand) {
		this.dragBeforeCommand = dragBeforeCommand;
	}

	public String getDragBeforeAction() {
		return dragBeforeAction;
	}

	public void setDragBeforeAction(String dragBeforeAction) {
		this.dragBeforeAction = dragBeforeAction;
	}

	public String getDragBeforeParameter() {
		return dragBeforeParameter;
	}

	public void setDragBeforeParameter(String dragBeforeParameter) {
		this.dragBeforeParameter = dragBeforeParameter;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCacheTime() {
		return cacheTime;
	}

	public void setCacheTime(String cacheTime) {
		this.cacheTime = cacheTime;
	}

	public String getPaiseCount() {
		return paiseCount;
	}

	public void setPaiseCount(String paiseCount) {
		this.paiseCount = paiseCount;
	}

	public String getPaiseRanking() {
		return paiseRanking;
	}

	public void setPaiseRanking(String paiseRanking) {
		this.paiseRanking = paiseRanking;
	}
}
