/*
 * Plain holder for one header cell's text, color and width, starting as empty text, color 0 and
 * width 0 until set; it does no drawing itself.
 */
package com.norbemex.wisdom.teaching.widget;

/** 横向滚动列表表头一格的文字、颜色和宽度. */
public class NorbemexHSListViewDataStyles {
	private int color = 0;
	private String text = "";
	private int width = 0;

	public NorbemexHSListViewDataStyles() {
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
