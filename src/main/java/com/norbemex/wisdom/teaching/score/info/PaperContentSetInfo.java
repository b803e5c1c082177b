/*
 * Holds a question's content set as seven string fields, each starting as "" and read or written
 * through getters and setters without checks.
 */
package com.norbemex.wisdom.teaching.score.info;

public class PaperContentSetInfo {
	private String ques_content = "";
	/**
	 * The image and video fields hold strings only, and nothing here loads or validates what they
	 * refer to.
	 */
	private String ques_content_image = "";
	/**
	 * An unset field reads as "" rather than null, so callers can test it with equals("") without
	 * a null check.
	 */
	private String standard_answer = "";
	private String answer_guide = "";
	private String score_gude = "";
	private String qvideo_screen_image = "";
	private String qvideo_video = "";

	public String getQues_content() {
		return ques_content;
	}

	public void setQues_content(String ques_content) {
		this.ques_content = ques_content;
	}

	public String getQues_content_image() {
		return ques_content_image;
	}

	public void setQues_content_image(String ques_content_image) {
		this.ques_content_image = ques_content_image;
	}

	public String getStandard_answer() {
		return standard_answer;
	}

	public void setStandard_answer(String standard_answer) {
		this.standard_answer = standard_answer;
	}

	public String getAnswer_guide() {
		return answer_guide;
	}

	public void setAnswer_guide(String answer_guide) {
		this.answer_guide = answer_guide;
	}

	public String getScore_gude() {
		return score_gude;
	}

	public void setScore_gude(String score_gude) {
		this.score_gude = score_gude;
	}

	public String getQvideo_screen_image() {
		return qvideo_screen_image;
	}

	public void setQvideo_screen_image(String qvideo_screen_image) {
		this.qvideo_screen_image = qvideo_screen_image;
	}

	public String getQvideo_video() {
		return qvideo_video;
	}

	public void setQvideo_video(String qvideo_video) {
		this.qvideo_video = qvideo_video;
	}

}
