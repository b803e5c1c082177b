/*
 * Holds one row of a forum topic list: topic and board ids, display texts, three status flags, a
 * command, action and parameter triple, and create and cache times. Strings start empty and flags
 * start false. Every setter stores its argument unchanged, so a row carries only what its producer
 * sets on it.
 */
package com.norbemex.wisdom.teaching.message.info;

/** 论坛主题列表的一行. */
public class BBSSubjectInfo {
	private String subjectId = "";
	private String icon = "";
	private String title = "";
	private String subTitle = "";
	/**
	 * The three flags are independent: a topic can be hot, top and essential at once, and all
	 * start false.
	 */
	private boolean isHot = false;
	private boolean isTop = false;
	private boolean isEssential = false;
	private String command = "";
	private String action = "";
	private String parameter = "";
	/**
	 * Both times are text with no format check; comparing them as strings follows time order only
	 * if all values share one fixed-width layout.
	 */
	private String createTime = "";
	private String cacheTime = "";
	private String blockId = "";

	public BBSSubjectInfo() {
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	/**
	 * Named getIsHot rather than isHot, so JavaBeans introspection reports a property called isHot
	 * for this getter and setter pair; the top and essential pairs follow the same pattern.
	 */
	public boolean getIsHot() {
		return isHot;
	}

	public void setIsHot(boolean isHot) {
		this.isHot = isHot;
	}

	public boolean getIsTop() {
		return isTop;
	}

	public void setIsTop(boolean isTop) {
		this.isTop = isTop;
	}

	public boolean getIsEssential() {
		return isEssential;
	}

	public void setIsEssential(boolean isEssential) {
		this.isEssential = isEssential;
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

	public String getBlockId() {
		return blockId;
	}

	public void setBlockId(String blockId) {
		this.blockId = blockId;
	}
}
