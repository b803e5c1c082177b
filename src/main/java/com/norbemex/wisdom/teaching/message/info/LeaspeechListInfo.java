/*
 * Holds one leave-message list row as thirteen strings, each defaulting to empty so a getter does
 * not return null unless its setter was passed null. Display text, read and reply flags, times,
 * names, an id and a cmd, action and actionParameter triple sit side by side. The class does no
 * parsing, so flags and times stay in whatever text form the source gave.
 */
package com.norbemex.wisdom.teaching.message.info;

/** 请假留言列表的一行. */
public class LeaspeechListInfo {
	private String icon = "";
	private String title = "";
	private String subTitle = "";
	/**
	 * A string flag, not a boolean, so any test of it must compare text, and an unset row reads as
	 * empty rather than false.
	 */
	private String hasRead = "";
	private String hasReply = "";
	private String createTime = "";
	private String replyTime = "";
	private String stuName = "";
	private String teacherName = "";
	private String leaspeechId = "";
	/**
	 * Together with action and actionParameter, carried as opaque text; nothing here checks that
	 * the three agree.
	 */
	private String cmd = "";
	private String action = "";
	private String actionParameter = "";

	public LeaspeechListInfo() {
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

	public String getHasRead() {
		return hasRead;
	}

	public void setHasRead(String hasRead) {
		this.hasRead = hasRead;
	}

	public String getHasReply() {
		return hasReply;
	}

	public void setHasReply(String hasReply) {
		this.hasReply = hasReply;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getReplyTime() {
		return replyTime;
	}

	public void setReplyTime(String replyTime) {
		this.replyTime = replyTime;
	}

	public String getStuName() {
		return stuName;
	}

	public void setStuName(String stuName) {
		this.stuName = stuName;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getLeaspeechId() {
		return leaspeechId;
	}

	public void setLeaspeechId(String leaspeechId) {
		this.leaspeechId = leaspeechId;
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

	public String getActionParameter() {
		return actionParameter;
	}

	public void setActionParameter(String actionParameter) {
		this.actionParameter = actionParameter;
	}
}
