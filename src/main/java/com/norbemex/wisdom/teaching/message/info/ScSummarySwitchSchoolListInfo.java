/*
 * Holds one selectable school: an image URL, the school's name and id, and its area's id and name,
 * all strings defaulting to empty. Ids and names are stored independently, so nothing here keeps a
 * name in step with its id when one of them changes.
 */
package com.norbemex.wisdom.teaching.message.info;

/** 切换学校列表的一行. */
public class ScSummarySwitchSchoolListInfo {
	private String imageUrl = "";
	private String schoolName = "";
	private String schoolId = "";
	private String areaId = "";
	private String areaName = "";

	public ScSummarySwitchSchoolListInfo() {
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
}
