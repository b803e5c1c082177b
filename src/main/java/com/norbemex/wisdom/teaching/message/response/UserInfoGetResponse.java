/*
 * Holds a user's profile as returned in a response: name, account uid, two head image URLs, school
 * and department ids and names, and a contact phone. Each value is a plain string field whose
 * getter returns it and whose setter replaces it, with no checks or conversion.
 */
package com.norbemex.wisdom.teaching.message.response;

public class UserInfoGetResponse extends BaseResponse {
	/**
	 * Every field starts as an empty string, so a getter returns "" rather than null unless a
	 * setter was given null.
	 */
	private String	   name			=	"";
	private String     accountUid   =	"";
	private String     headIconUrl  =   "";
	private String     headRawUrl  =   "";
	private String     schoolId  =   "";
	private String     schoolName  =   "";
	private String     deptId  =   "";
	private String     deptName  =   "";
	private String     userContactPhone = "";

	/**
	 * The accessors for the first four fields add a User prefix that the field names lack; for
	 * example, getUserName reads the field name.
	 */
	public String getUserName() {
		return name;
	}

	public void setUserName(String name) {
		this.name = name;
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

	public String getUserContactPhone() {
		return userContactPhone;
	}

	public void setUserContactPhone(String userContactPhone) {
		this.userContactPhone = userContactPhone;
	}

}
