/*
 * Carries the user, school and department strings of a profile together with an asafToken and the
 * id and name of a teaching course. Each value is a private string field reached only through its
 * getter and setter, which store or return the reference without checks.
 */
package com.norbemex.wisdom.teaching.message.response;

public class UserSwitchTeacherClassCourseResponse extends BaseResponse {
	/**
	 * All fields start as empty strings, so a getter on a response that nobody filled returns ""
	 * rather than null.
	 */
	private String		userName			=	"";
	private String		accountUid			=	"";
	private String		headIconUrl			=	"";
	private String		headRawUrl			=	"";
	private String		schoolId			=	"";
	private String		schoolName			=	"";
	private String		deptId				=	"";
	private String		deptName			=	"";
	
	private String		asafToken			=	"";
	private String		teachCourseId		=	"";
	private String		teachCourseName		=	"";

	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	/**
	 * Accessor names differ from some field names: getUserAccountUid returns accountUid, and
	 * getUserHeadIconUrl returns headIconUrl.
	 */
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
	/**
	 * The token is stored and returned exactly as given; this class neither parses nor checks it.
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
