/*
 * Holds one news entry as seventeen string fields with getters and setters: text fields, three
 * pairs of picture strings, pucta identifiers, cmd and action fields, display settings and marks.
 * No field has an initializer, so every getter returns null until its setter runs, and nothing is
 * parsed or checked.
 */
package com.norbemex.wisdom.teaching.score.info;

public class NewsInfo {

	/**
	 * The fields are package-private, so code in the same package can assign them without going
	 * through the setters.
	 */
	String title;
	String subTitle;
	
	String descText;
	
	/**
	 * Each picture slot holds a small string and an icon string; the slots are independent, so any
	 * of them may be null while the others are set.
	 */
	String picture_01_small;
	String picture_01_icon;
	
	String picture_02_small;
	String picture_02_icon;
	
	String picture_03_small;
	String picture_03_icon;
	
	String puctaUid;
	/**
	 * puctaCTime is kept as raw text, and no date format is applied here.
	 */
	String puctaCTime;
	
	/**
	 * cmd, action and actionParameter are held as given and are not interpreted by this class.
	 */
	String cmd;
	String action;
	String actionParameter;
	
	/**
	 * puctaType and displayMode are free strings with no set of allowed values enforced, so
	 * callers comparing them must expect null.
	 */
	String puctaType;
	String displayMode;
	
	String marks;
	
	
	public String getDisplayMode() {
		return displayMode;
	}
	public void setDisplayMode(String displayMode) {
		this.displayMode = displayMode;
	}
	public String getPuctaType() {
		return puctaType;
	}
	public void setPuctaType(String puctaType) {
		this.puctaType = puctaType;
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
	public String getDescText() {
		return descText;
	}
	public void setDescText(String descText) {
		this.descText = descText;
	}
	public String getPicture_01_small() {
		return picture_01_small;
	}
	public void setPicture_01_small(String picture_01_small) {
		this.picture_01_small = picture_01_small;
	}
	public String getPicture_01_icon() {
		return picture_01_icon;
	}
	public void setPicture_01_icon(String picture_01_icon) {
		this.picture_01_icon = picture_01_icon;
	}
	public String getPicture_02_small() {
		return picture_02_small;
	}
	public void setPicture_02_small(String picture_02_small) {
		this.picture_02_small = picture_02_small;
	}
	public String getPicture_02_icon() {
		return picture_02_icon;
	}
	public void setPicture_02_icon(String picture_02_icon) {
		this.picture_02_icon = picture_02_icon;
	}
	public String getPicture_03_small() {
		return picture_03_small;
	}
	public void setPicture_03_small(String picture_03_small) {
		this.picture_03_small = picture_03_small;
	}
	public String getPicture_03_icon() {
		return picture_03_icon;
	}
	public void setPicture_03_icon(String picture_03_icon) {
		this.picture_03_icon = picture_03_icon;
	}
	public String getPuctaUid() {
		return puctaUid;
	}
	public void setPuctaUid(String puctaUid) {
		this.puctaUid = puctaUid;
	}
	public String getPuctaCTime() {
		return puctaCTime;
	}
	public void setPuctaCTime(String puctaCTime) {
		this.puctaCTime = puctaCTime;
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
	public String getMarks() {
		return marks;
	}
	public void setMarks(String marks) {
		this.marks = marks;
	}
	
	
	
	
}
