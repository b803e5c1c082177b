/*
 * Holds one comment on a photo album as kept in a cached list. It records the list and item it
 * belongs to and its place there, the album and comment ids, sender and receiver ids and names,
 * and the comment's type, text and deletable flag. It also holds a command with its parameter.
 * Every value starts as an empty string or 0 and changes only through its setter.
 */
package com.norbemex.wisdom.teaching.message.info;

public class CacheAlbumCommentInfo {
	private String itemUid = "";
	private String listUid = "";
	/**
	 * Position within the list named by listUid; it stays 0 until setListOrder is called, so
	 * entries that were never given an order all share the value 0.
	 */
	private int listOrder = 0;
	private String photoalbumUid="";
	private String commentUid="";
	private String fromUserUid="";
	private String toUserUid="";
	private String fromUserName="";
	private String toUserName="";
	private String commentType="";
	/**
	 * Kept as text rather than a boolean, so callers must compare its string value; a comment
	 * whose flag was never set yields "".
	 */
	private String canBeDel="";
	private String commentContext="";
	/**
	 * cmd pairs with actionParameter; both default to "" and are stored exactly as the setters
	 * receive them.
	 */
	private String cmd = "";
	private String actionParameter = "";
	
	public CacheAlbumCommentInfo(){}
	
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

	public int getListOrder() {
		return listOrder;
	}

	public void setListOrder(int listOrder) {
		this.listOrder = listOrder;
	}
	
	public String getCanBeDel() {
		return canBeDel;
	}

	public void setCanBeDel(String canBeDel) {
		this.canBeDel = canBeDel;
	}
	

	public String getPhotoalbumUid() {
		return photoalbumUid;
	}

	public void setPhotoalbumUid(String photoalbumUid) {
		this.photoalbumUid = photoalbumUid;
	}

	public String getCommentUid() {
		return commentUid;
	}

	public void setCommentUid(String commentUid) {
		this.commentUid = commentUid;
	}

	public String getFromUserUid() {
		return fromUserUid;
	}

	public void setFromUserUid(String fromUserUid) {
		this.fromUserUid = fromUserUid;
	}


	public String getToUserUid() {
		return toUserUid;
	}

	public void setToUserUid(String toUserUid) {
		this.toUserUid = toUserUid;
	}

	public String getFromUserName() {
		return fromUserName;
	}

	public void setFromUserName(String fromUserName) {
		this.fromUserName = fromUserName;
	}

	public String getToUserName() {
		return toUserName;
	}

	public void setToUserName(String toUserName) {
		this.toUserName = toUserName;
	}

	public String getCommentType() {
		return commentType;
	}

	public void setCommentType(String commentType) {
		this.commentType = commentType;
	}
	

	public String getCommentContext() {
		return commentContext;
	}

	public void setCommentContext(String commentContext) {
		this.commentContext = commentContext;
	}
	
	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getActionParameter() {
		return actionParameter;
	}

	public void setActionParameter(String actionParameter) {
		this.actionParameter = actionParameter;
	}
}
