/*
 * Carries the profile strings returned after switching to one account, plus a result, an
 * announcement and a terminal MAC string. Every value is a string field with a getter and setter
 * that read or replace it directly, with no checks.
 */
package com.norbemex.wisdom.teaching.message.response;

public class UserSwitchOneAccountLoginResponse extends BaseResponse {
	/**
	 * Each field defaults to an empty string, so an unset value reads as "" rather than null.
	 */
	private String		userName		=	"";
	private String		accountUid		=	"";
	private String		headIconUrl		=	"";
	private String		headRawUrl		=	"";
	private String		schoolId		=	"";
	private String		schoolName		=	"";
	private String		deptId			=	"";
	private String		deptName		=	"";
	/**
	 * These three fields are public, unlike the profile fields above, so callers can write them
	 * without the setters; the setters add no checks, so both routes have the same effect.
	 */
	public  String      result          =   "";
	public 	String      announcement    =   "";
	public  String      terminalMac     =   "";

	/**
	 * Accessors for userName, accountUid and the two head URLs carry a User prefix; for example,
	 * getUserAccountUid reads accountUid.
	 */
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserAccountUid() {
		return accountUid;
	}
	public void setUserAccountUid(String accountUid) {
		this.accountUid = accountUid;
	}
	public String getUserHeadIconUrl() {
		return headIconUrl;
	}
	public void setUserHeadIconUrl(String headIconUrl) {
		this.headIconUrl = headIconUrl;
	}
	public String getUserHeadRawUrl() {
		return headRawUrl;
	}
	public void setUserHeadRawUrl(String headRawUrl) {
		this.headRawUrl = headRawUrl;
	}
	public String getSchoolId() {
		return schoolId;
	}
	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}
	public String getSchoolName() {
		return schoolName;
	}
	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}
	public String getDeptId() {
		return deptId;
	}
	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}
	public String getDeptName() {
		return deptName;
	}
	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getAnnouncement() {
		return announcement;
	}
	public void setAnnouncement(String announcement) {
		this.announcement = announcement;
	}
	public String getTerminalMac() {
		return terminalMac;
	}
	public void setTerminalMac(String terminalMac) {
		this.terminalMac = terminalMac;
	}
	
	
}
