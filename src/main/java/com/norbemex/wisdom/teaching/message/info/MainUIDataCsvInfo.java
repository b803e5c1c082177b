/*
 * Describes one block of a main-screen layout: an image with its size, an area id, a width weight,
 * a grid row and column, a title and a command, action and parameter triple. Numeric fields
 * default to zero and strings to empty, and the setters store values with no range checks.
 */
package com.norbemex.wisdom.teaching.message.info;

/** 主界面模板数据的一个区块. */
public class MainUIDataCsvInfo {
	private String imageUrl = "";
	/**
	 * Width and height default to 0; code that scales by their ratio must handle an unset image,
	 * where a height of 0 would divide by zero.
	 */
	private int imageWidth = 0;
	private int imageHeight = 0;
	private String areaId = "";
	/**
	 * A float weight, 0 by default; nothing here normalises it against other blocks' weights.
	 */
	private float widthWeight = 0;
	private String command = "";
	private String action = "";
	private String parameter = "";
	private int rowNumber = 0;
	private int colNumber = 0;
	private String title = "";

	public MainUIDataCsvInfo() {
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public float getWidthWeight() {
		return widthWeight;
	}

	public void setWidthWeight(float widthWeight) {
		this.widthWeight = widthWeight;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	public int getRowNumber() {
		return rowNumber;
	}

	public void setRowNumber(int rowNumber) {
		this.rowNumber = rowNumber;
	}

	public int getColNumber() {
		return colNumber;
	}

	public void setColNumber(int colNumber) {
		this.colNumber = colNumber;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
