/*
 * Holds per-knowledge-point score figures as a BaseResponse subtype, with seven string fields read
 * and written through getters and setters; nothing is computed or validated here.
 */
package com.norbemex.wisdom.teaching.score.info;

import com.norbemex.wisdom.teaching.message.response.BaseResponse;

public class KnowledgePointRespone extends BaseResponse {

	// 知识点代码
	private String knowledgePiontCode;
	// 知识点名称
	private String knowledgePiontName;
	// 知识点满分
	private String knowledgePiontFullScore;
	// 知识点个人得分
	private String knowledgePiontPesonScore;
	// 知识点班级平均得分
	private String knowledgePiontAverScore;
	// 知识点班级得分率
	private String knowledgePiontClassPercent;
	// 知识点个人得分率
	private String knowledgePiontPersonPercent;

	/**
	 * Sets only the name and the two percent fields; code, full score, personal score and class
	 * average stay null until their setters run, so a caller reading them must handle null.
	 */
	public KnowledgePointRespone(String knowledgePiontName, String knowledgePiontClassPercent, String knowledgePiontPersonPercent) {

		this.knowledgePiontName = knowledgePiontName;
		this.knowledgePiontClassPercent = knowledgePiontClassPercent;
		this.knowledgePiontPersonPercent = knowledgePiontPersonPercent;
	}

	/**
	 * Leaves all seven fields null, unlike classes such as LearningMainInfo whose fields start as
	 * "".
	 */
	public KnowledgePointRespone() {
	
	}

	public String getKnowledgePiontCode() {
		return knowledgePiontCode;
	}

	public void setKnowledgePiontCode(String knowledgePiontCode) {
		this.knowledgePiontCode = knowledgePiontCode;
	}

	public String getKnowledgePiontName() {
		return knowledgePiontName;
	}

	public void setKnowledgePiontName(String knowledgePiontName) {
		this.knowledgePiontName = knowledgePiontName;
	}

	public String getKnowledgePiontFullScore() {
		return knowledgePiontFullScore;
	}

	public void setKnowledgePiontFullScore(String knowledgePiontFullScore) {
		this.knowledgePiontFullScore = knowledgePiontFullScore;
	}

	public String getKnowledgePiontPesonScore() {
		return knowledgePiontPesonScore;
	}

	public void setKnowledgePiontPesonScore(String knowledgePiontPesonScore) {
		this.knowledgePiontPesonScore = knowledgePiontPesonScore;
	}

	public String getKnowledgePiontAverScore() {
		return knowledgePiontAverScore;
	}

	public void setKnowledgePiontAverScore(String knowledgePiontAverScore) {
		this.knowledgePiontAverScore = knowledgePiontAverScore;
	}

	/**
	 * Percentages are plain strings, so no range, percent sign or number format is enforced, and
	 * the text is returned exactly as set.
	 */
	public String getKnowledgePiontClassPercent() {
		return knowledgePiontClassPercent;
	}

	public void setKnowledgePiontClassPercent(String knowledgePiontClassPercent) {
		this.knowledgePiontClassPercent = knowledgePiontClassPercent;
	}

	public String getKnowledgePiontPersonPercent() {
		return knowledgePiontPersonPercent;
	}

	public void setKnowledgePiontPersonPercent(String knowledgePiontPersonPercent) {
		this.knowledgePiontPersonPercent = knowledgePiontPersonPercent;
	}

}
