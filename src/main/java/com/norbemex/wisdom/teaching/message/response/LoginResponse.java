/*
 * Holds the login reply above the base error and dialog fields. It carries identity and avatar
 * urls, school, department and teaching course ids and names, a token and a mac value. All of them
 * are Strings that start empty.
 */
package com.norbemex.wisdom.teaching.message.response;

/**
 * <p>登陆返回消息</p>
 */
public class LoginResponse extends BaseResponse {
	
	/**
	 * 后台返回处理后的mac
	 */
	private String mac = "";
	
	/**
	 * 用户名
	 */
	private String userName = "";
	
	/**
	 * 用户账号UID
	 */
	private String accountUid = "";
	
	/**
	 * 用户的头像小图URL
	 */
	private String headIconUrl = "";
	
	/**
	 * 用户的头像原始图URL
	 */
	private String headRawUrl = "";
	
	/**
	 *学校编号
	 */
	private String schoolId = "";
	
	/**
	 * 学校名称
	 */
	private String schoolName = "";
	
	/**
	 * 部门编号
	 */
	private String deptId = "";
	
	/**
	 * 部门名称
	 */
	private String deptName = "";
	
	/**
	 * ASAF的token
	 */
	private String asafToken = "";
	
	/**
	 * The teaching course id and its name are separate Strings. Either can be set without the
	 * other.
	 */
	private String teachCourseId = "";
	
	private String teachCourseName = "";

	/**
	 * Several accessors are named apart from their fields; getNewMacAddress reads mac and
	 * getUserAccountUid reads accountUid.
	 */
	public String getNewMacAddress() {
		return mac;
	}

	public void setNewMacAddress(String newMacAddress) {
		this.mac = newMacAddress;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserAccountUid() {
		return accountUid;
	}

	public void setUserAccountUid(String userAccountUid) {
		this.accountUid = userAccountUid;
	}

	public String getUserHeadIconUrl() {
		return headIconUrl;
	}

	/**
	 * The parameter is called userHeadIconUri but is stored in headIconUrl, the field that
	 * getUserHeadIconUrl returns.
	 */
	public void setUserHeadIconUrl(String userHeadIconUri) {
		this.headIconUrl = userHeadIconUri;
	}

	public String getUserHeadRawUrl() {
		return headRawUrl;
	}

	public void setUserHeadRawUrl(String userHeadRawUrl) {
		this.headRawUrl = userHeadRawUrl;
	}

	/**
	 * The school, department and course each keep their id and name in separate fields, so setting
	 * an id leaves the matching name unchanged.
	 */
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

	/**
	 * Returns the token string exactly as setAsafToken stored it; no form or expiry check is made
	 * here.
	 */
	public String getAsafToken() {
		return asafToken;
	}

	public void setAsafToken(String asafToken) {
		this.asafToken = asafToken;
	}

	public String getTeachCourseId() {
		return teachCourseId;
	}

	public void setTeachCourseId(String teachCourseId) {
		this.teachCourseId = teachCourseId;
	}

	public String getTeachCourseName() {
		return teachCourseName;
	}

	public void setTeachCourseName(String teachCourseName) {
		this.teachCourseName = teachCourseName;
	}

}
