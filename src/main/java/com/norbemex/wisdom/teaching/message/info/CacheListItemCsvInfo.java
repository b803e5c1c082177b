/*
 * Holds one cached list entry carrying both a topic id and a notice id, together with its own item
 * id and list id, display texts, source, publisher and publish time, three counters, month and
 * date parts, read and top flags, a command, action and parameter triple, and a position in the
 * list. Strings start empty, numbers 0 and flags false. Every setter stores its argument without
 * checks, so the values stay consistent only if the caller keeps them so.
 */
package com.norbemex.wisdom.teaching.message.info;

/** 缓存列表（资讯主题、通知）的一项. */
public class CacheListItemCsvInfo {
	private String itemUid = "";
	private String listUid = "";
	/**
	 * Topic id and notice id are separate fields, and nothing requires that only one be filled;
	 * either, both or neither may be non-empty.
	 */
	private String subjectId = "";
	private String noticeId = "";
	private String icon = "";
	private String title = "";
	private String subTitle = "";
	private String source = "";
	private String publishTeacher = "";
	private String publishTime = "";
	/**
	 * Counters are plain ints that accept any value, including negative ones, and readCount plus
	 * unReadCount is not checked against any total.
	 */
	private int ticksCount = 0;
	private int readCount = 0;
	private int unReadCount = 0;
	/**
	 * Month and date are stored apart from publishTime, and nothing keeps the three in step.
	 */
	private String month = "";
	private String date = "";
	/**
	 * Defaults to false, so a new entry counts as unread until setReaded(true) is called.
	 */
	private boolean readed = false;
	private boolean isTop = false;
	private String command = "";
	private String action = "";
	private String parameter = "";
	/**
	 * Position in the list; it defaults to 0, so an entry never given an order looks the same as
	 * one set to 0.
	 */
	private int listOrder = 0;

	public CacheListItemCsvInfo() {
	}

	public void setItemUid(String itemUid) {
		this.itemUid = itemUid;
	}

	public void setListUid(String listUid) {
		this.listUid = listUid;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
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

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getPublishTeacher() {
		return publishTeacher;
	}

	public void setPublishTeacher(String publishTeacher) {
		this.publishTeacher = publishTeacher;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public int getTicksCount() {
		return ticksCount;
	}

	public void setTicksCount(int ticksCount) {
		this.ticksCount = ticksCount;
	}

	public int getReadCount() {
		return readCount;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

	public int getUnReadCount() {
		return unReadCount;
	}

	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public boolean getReaded() {
		return readed;
	}

	public void setReaded(boolean readed) {
		this.readed = readed;
	}

	public boolean getIsTop() {
		return isTop;
	}

	public void setIsTop(boolean isTop) {
		this.isTop = isTop;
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

	public void setListOrder(int listOrder) {
		this.listOrder = listOrder;
	}
}
