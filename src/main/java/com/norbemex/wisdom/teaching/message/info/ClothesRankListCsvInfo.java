/*
 * Holds one entry of a clothes ranking: style, sex code, icon, image and video strings, a clothes
 * code and description, vote flags and counts, a rank number and a garment id. Each field is a
 * plain string set through its setter.
 */
package com.norbemex.wisdom.teaching.message.info;

public class ClothesRankListCsvInfo {
	/**
	 * No field here has an initializer, so every getter returns null until its setter is called,
	 * unlike the holders in this package that default to "".
	 */
	private String colthesStyle;
	private String colthesSex;//性别码
	private String icon;//头像
	private String clothesImageUrl;
	private String clothesCode;
	private String clothesDesc;
	private String clothesVideoUrl;
	/**
	 * The vote ability, has-voted, my-vote, total votes and rank number values are all strings;
	 * callers must parse them before counting or sorting and must allow for null.
	 */
	private String clothesVoteAble;
	private String clothesHadVoted;
	private String colthesMyVoted;
	private String cothesTotalVotes;
	private String colthesRankNum;
	private String garmentUid;
	
	public ClothesRankListCsvInfo(){}
	
	/**
	 * Accessor names keep the field spelling, as in getColthesStyle and getCothesTotalVotes, so
	 * callers must use those exact names.
	 */
	public String getColthesStyle() {
		return colthesStyle;
	}

	public void setColthesStyle(String colthesStyle) {
		this.colthesStyle = colthesStyle;
	}

	public String getColthesSex() {
		return colthesSex;
	}

	public void setColthesSex(String colthesSex) {
		this.colthesSex = colthesSex;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getClothesImageUrl() {
		return clothesImageUrl;
	}

	public void setClothesImageUrl(String clothesImageUrl) {
		this.clothesImageUrl = clothesImageUrl;
	}

	public String getClothesCode() {
		return clothesCode;
	}

	public void setClothesCode(String clothesCode) {
		this.clothesCode = clothesCode;
	}

	public String getClothesDesc() {
		return clothesDesc;
	}

	public void setClothesDesc(String clothesDesc) {
		this.clothesDesc = clothesDesc;
	}
	public String getClothesVideoUrl() {
		return clothesVideoUrl;
	}

	public void setClothesVideoUrl(String clothesVideoUrl) {
		this.clothesVideoUrl = clothesVideoUrl;
	}

	public String getClothesVoteAble() {
		return clothesVoteAble;
	}

	public void setClothesVoteAble(String clothesVoteAble) {
		this.clothesVoteAble = clothesVoteAble;
	}

	public String getClothesHadVoted() {
		return clothesHadVoted;
	}

	public void setClothesHadVoted(String clothesHadVoted) {
		this.clothesHadVoted = clothesHadVoted;
	}

	public String getColthesMyVoted() {
		return colthesMyVoted;
	}

	public void setColthesMyVoted(String colthesMyVoted) {
		this.colthesMyVoted = colthesMyVoted;
	}

	public String getCothesTotalVotes() {
		return cothesTotalVotes;
	}

	public void setCothesTotalVotes(String cothesTotalVotes) {
		this.cothesTotalVotes = cothesTotalVotes;
	}

	public String getColthesRankNum() {
		return colthesRankNum;
	}

	public void setColthesRankNum(String colthesRankNum) {
		this.colthesRankNum = colthesRankNum;
	}
	
	public String getGarmentUid() {
		return garmentUid;
	}

	public void setGarmentUid(String garmentUid) {
		this.garmentUid = garmentUid;
	}

}
