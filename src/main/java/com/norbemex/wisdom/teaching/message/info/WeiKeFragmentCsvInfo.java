/*
 * Holds a title, sumNumber and teacherNum as package-private strings that start as "", with plain
 * accessors.
 */
package com.norbemex.wisdom.teaching.message.info;

public class WeiKeFragmentCsvInfo {
	String titleContent = "";
	String sumNumber = "";
	String teacherNum = "";

	public String getTeacherNum() {
		return teacherNum;
	}

	public void setTeacherNum(String teacherNum) {
		this.teacherNum = teacherNum;
	}

	public String getTitleContent() {
		return titleContent;
	}

	public void setTitleContent(String titleContent) {
		this.titleContent = titleContent;
	}

	public String getSumNumber() {
		return sumNumber;
	}

	public void setSumNumber(String sumNumber) {
		this.sumNumber = sumNumber;
	}

}
