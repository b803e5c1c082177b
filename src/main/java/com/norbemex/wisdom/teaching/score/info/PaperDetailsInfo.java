/*
 * Holds one item of a paper's details: a ques_content_key, title, content_text and visit_url, all
 * strings defaulting to empty, with accessors named after the underscored fields.
 */
package com.norbemex.wisdom.teaching.score.info;

/** 试卷详情的一项. */
public class PaperDetailsInfo {
	private String ques_content_key = "";
	private String title = "";
	private String content_text = "";
	/**
	 * Kept exactly as set; no format or emptiness check is done here.
	 */
	private String visit_url = "";

	public PaperDetailsInfo() {
	}

	public String getQues_content_key() {
		return ques_content_key;
	}

	public void setQues_content_key(String ques_content_key) {
		this.ques_content_key = ques_content_key;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent_text() {
		return content_text;
	}

	public void setContent_text(String content_text) {
		this.content_text = content_text;
	}

	public String getVisit_url() {
		return visit_url;
	}

	public void setVisit_url(String visit_url) {
		this.visit_url = visit_url;
	}
}
