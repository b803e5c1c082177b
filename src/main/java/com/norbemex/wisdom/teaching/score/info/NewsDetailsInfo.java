/*
 * Holds the details of one news item: title, author and author icon, time, centent, readed, and a
 * readedList cmd, action and action parameter. Every field is a string that starts empty and
 * changes only through its setter, and nothing here parses or checks the values.
 */
package com.norbemex.wisdom.teaching.score.info;

/** 资讯详情. */
public class NewsDetailsInfo {
	private String title = "";
	private String author = "";
	private String authorIcon = "";
	private String time = "";
	private String centent = "";
	private String readed = "";
	private String readedListCmd = "";
	private String readedListAction = "";
	private String readedListActionParameter = "";

	public NewsDetailsInfo() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setAuthorIcon(String authorIcon) {
		this.authorIcon = authorIcon;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setCentent(String centent) {
		this.centent = centent;
	}

	public void setReaded(String readed) {
		this.readed = readed;
	}

	public void setReadedListCmd(String readedListCmd) {
		this.readedListCmd = readedListCmd;
	}

	public void setReadedListAction(String readedListAction) {
		this.readedListAction = readedListAction;
	}

	public void setReadedListActionParameter(String readedListActionParameter) {
		this.readedListActionParameter = readedListActionParameter;
	}
}
