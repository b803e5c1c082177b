/*
 * Carries one article awaiting review: id, title, body, icon, image, time, author and review
 * state, all strings that start empty and are read or replaced through plain getters and setters.
 */
package com.norbemex.wisdom.teaching.message.info;

import java.io.Serializable;

/** 待审核作品的一行. */
public class ArticleExamineInfo implements Serializable {
	/**
	 * The fixed version id keeps older serialized forms readable when fields are added, but a
	 * field missing from the stream comes back null, not "", because field initializers do not run
	 * during deserialization.
	 */
	private static final long serialVersionUID = 1L;

	private String uid = "";
	private String title = "";
	private String content = "";
	private String icon = "";
	private String image = "";
	private String time = "";
	private String author = "";
	/**
	 * Review state is free text; no set of allowed values is checked here.
	 */
	private String stateExamine = "";

	public ArticleExamineInfo() {
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getStateExamine() {
		return stateExamine;
	}

	public void setStateExamine(String stateExamine) {
		this.stateExamine = stateExamine;
	}
}
