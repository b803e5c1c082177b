/*
 * Holds one contact row for a chat list as plain mutable strings. Each field starts as an empty
 * string, so a getter returns "" rather than null until its setter runs, and the setters store
 * what they get with no checks.
 */
package com.norbemex.wisdom.teaching.message.info;

/** 聊天联系人的一行. */
public class ChatContactInfo {
	private String icon = "";
	private String userName = "";
	private String userRole = "";
	private String userAccountUid = "";
	private String teacherCourse = "";
	/**
	 * Kept apart from pinYin, and nothing here derives one from the other, so whoever fills the
	 * row must set both.
	 */
	private String firstPinYin = "";
	private String pinYin = "";

	public ChatContactInfo() {
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserRole() {
		return userRole;
	}

	public void setUserRole(String userRole) {
		this.userRole = userRole;
	}

	public String getUserAccountUid() {
		return userAccountUid;
	}

	public void setUserAccountUid(String userAccountUid) {
		this.userAccountUid = userAccountUid;
	}

	public void setTeacherCourse(String teacherCourse) {
		this.teacherCourse = teacherCourse;
	}

	public String getFirstPinYin() {
		return firstPinYin;
	}

	public void setFirstPinYin(String firstPinYin) {
		this.firstPinYin = firstPinYin;
	}

	public void setPinYin(String pinYin) {
		this.pinYin = pinYin;
	}
}
