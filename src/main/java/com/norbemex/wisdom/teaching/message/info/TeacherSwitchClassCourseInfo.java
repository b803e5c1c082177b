/*
 * Holds one class and course a teacher can switch to: a selected flag, department id and name,
 * course id and name, and the teacher's uid, all strings that start empty and are stored without
 * checks.
 */
package com.norbemex.wisdom.teaching.message.info;

/** 教师任教班级课程的一行. */
public class TeacherSwitchClassCourseInfo {
	/**
	 * The selection flag is text, so an unset row reads as empty rather than false; the text that
	 * marks a row as selected is not defined here.
	 */
	private String selected = "";
	private String deptId = "";
	private String deptName = "";
	private String courseId = "";
	private String courseName = "";
	private String teacherUid = "";

	public TeacherSwitchClassCourseInfo() {
	}

	public String getSelected() {
		return selected;
	}

	public void setSelected(String selected) {
		this.selected = selected;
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

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getTeacherUid() {
		return teacherUid;
	}

	public void setTeacherUid(String teacherUid) {
		this.teacherUid = teacherUid;
	}
}
