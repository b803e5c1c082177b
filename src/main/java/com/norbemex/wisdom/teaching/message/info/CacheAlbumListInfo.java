/*
 * Holds one photo album entry in a cached list, mixing public fields that are read directly with
 * private list, command, action and parameter fields behind accessors.
 */
package com.norbemex.wisdom.teaching.message.info;

public class CacheAlbumListInfo {
	private String itemUid = "";
	private String listUid = "";
	/**
	 * These nine public fields have no getters or setters; callers assign and read them directly,
	 * and each starts as "".
	 */
	public String userHeadIcon="";
	public String userName="";
	public String userUid="";
	public String photoalbumUid="";
	public String photoalbumDesc="";
	public String canBeDel="";
	public String createTime="";
	/**
	 * Both counts are held as strings, so any arithmetic on them needs parsing by the caller.
	 */
	public String praiseCount="";
	public String commentCount="";

	private String command = "";
	private String action = "";
	private String parameter = "";
	
	private int listOrder = 0;
	
	public CacheAlbumListInfo(){}
	
	public String getItemUid() {
		return itemUid;
	}

	public void setItemUid(String itemUid) {
		this.itemUid = itemUid;
	}

	public String getListUid() {
		return listUid;
	}

	public void setListUid(String listUid) {
		this.listUid = listUid;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}
	
	public int getListOrder() {
		return listOrder;
	}

	public void setListOrder(int listOrder) {
		this.listOrder = listOrder;
	}

}
