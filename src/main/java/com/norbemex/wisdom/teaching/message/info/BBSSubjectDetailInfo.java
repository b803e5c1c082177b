/*
 * Holds one post of a forum topic, linking it to its topic and its board by id and carrying its
 * text, author details, a reply id and three timestamps. Every string starts empty and the order
 * starts at 0, so an unfilled instance reads as blanks rather than nulls. Each setter assigns its
 * argument directly, with no checks.
 */
package com.norbemex.wisdom.teaching.message.info;

/** 论坛主题详情（主帖及回帖）的一条. */
public class BBSSubjectDetailInfo {
	private String subjectId = "";
	private String blockId = "";
	/**
	 * Position within the topic; 0 is both the default and a value a caller may set, so an order
	 * never set cannot be told apart from an explicit 0.
	 */
	private int publishOrder = 0;
	private String title = "";
	private String content = "";
	/**
	 * Publish, create and cache times are plain strings with no enforced format, so sorting them
	 * as text gives time order only if every writer uses one fixed-width layout.
	 */
	private String publishTime = "";
	private String authorIcon = "";
	private String authorId = "";
	private String authorName = "";
	private String replyId = "";
	private String createTime = "";
	private String cacheTime = "";

	public BBSSubjectDetailInfo() {
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getBlockId() {
		return blockId;
	}

	public void setBlockId(String blockId) {
		this.blockId = blockId;
	}

	public int getPublishOrder() {
		return publishOrder;
	}

	public void setPublishOrder(int publishOrder) {
		this.publishOrder = publishOrder;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getAuthorIcon() {
		return authorIcon;
	}

	public void setAuthorIcon(String authorIcon) {
		this.authorIcon = authorIcon;
	}

	public String getAuthorId() {
		return authorId;
	}

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public String getReplyId() {
		return replyId;
	}

	public void setReplyId(String replyId) {
		this.replyId = replyId;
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
}
