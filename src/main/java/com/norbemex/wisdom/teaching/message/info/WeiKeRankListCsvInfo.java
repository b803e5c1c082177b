/*
 * Holds nineteen string fields describing one ranked entry, such as its image, teacher, location
 * and vote state. Each field is exposed both as a public field and through a getter and setter
 * pair. Nothing here parses, validates or derives values: callers fill an instance field by field
 * and read it back, and the class keeps no state beyond those strings.
 */
package com.norbemex.wisdom.teaching.message.info;

public class WeiKeRankListCsvInfo {
	/**
	 * Every field starts as an empty string, so an instance that was never filled returns ""
	 * rather than null. The setters store whatever they receive, null included, and direct writes
	 * to the public fields skip them.
	 */
	public String icon="";
	public String weiKeImg="";
	public String weiKeName="";
	public String weiKeDesc="";
	public String weiKeVideoUrl="";
	public String weiKeSubject="";
	public String weiKeGrade="";
	/**
	 * The two voting fields and weiKeCanVoteAble below are text, not booleans, so any flag test is
	 * a string comparison against whatever values the producer writes.
	 */
	public String weiKeHadVoted="";
	public String weiKeMyVoted="";
	public String weiKeCity="";
	public String weiKeSchool="";
	public String weiKeTeacherName="";
	public String weiKeTeacherDesc="";
	public String weiKeTheacherIcon="";
	/**
	 * Totals and rank are kept as text, so arithmetic needs a parse first; Integer.parseInt turns
	 * "12" into 12 but throws NumberFormatException on the default empty string.
	 */
	public String weiKeVoteTotal="";
	public String weiKeTeacherRank="";
	public String weiKeLessonUid="";
	public String weiKeCanVoteAble="";
	public String weiKeRankInfo = "";
	
	/**
	 * The accessors do not follow the field order; the pair for weiKeTeacherDesc comes last.
	 */
	public String getWeiKeCanVoteAble() {
		return weiKeCanVoteAble;
	}
	public void setWeiKeCanVoteAble(String weiKeCanVoteAble) {
		this.weiKeCanVoteAble = weiKeCanVoteAble;
	}
	public String getWeiKeRankInfo() {
		return weiKeRankInfo;
	}
	public void setWeiKeRankInfo(String weiKeRankInfo) {
		this.weiKeRankInfo = weiKeRankInfo;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getWeiKeImg() {
		return weiKeImg;
	}
	public void setWeiKeImg(String weiKeImg) {
		this.weiKeImg = weiKeImg;
	}
	public String getWeiKeName() {
		return weiKeName;
	}
	public void setWeiKeName(String weiKeName) {
		this.weiKeName = weiKeName;
	}
	public String getWeiKeDesc() {
		return weiKeDesc;
	}
	public void setWeiKeDesc(String weiKeDesc) {
		this.weiKeDesc = weiKeDesc;
	}
	public String getWeiKeVideoUrl() {
		return weiKeVideoUrl;
	}
	public void setWeiKeVideoUrl(String weiKeVideoUrl) {
		this.weiKeVideoUrl = weiKeVideoUrl;
	}
	public String getWeiKeSubject() {
		return weiKeSubject;
	}
	public void setWeiKeSubject(String weiKeSubject) {
		this.weiKeSubject = weiKeSubject;
	}
	public String getWeiKeGrade() {
		return weiKeGrade;
	}
	public void setWeiKeGrade(String weiKeGrade) {
		this.weiKeGrade = weiKeGrade;
	}
	public String getWeiKeHadVoted() {
		return weiKeHadVoted;
	}
	public void setWeiKeHadVoted(String weiKeHadVoted) {
		this.weiKeHadVoted = weiKeHadVoted;
	}
	public String getWeiKeMyVoted() {
		return weiKeMyVoted;
	}
	public void setWeiKeMyVoted(String weiKeMyVoted) {
		this.weiKeMyVoted = weiKeMyVoted;
	}
	public String getWeiKeCity() {
		return weiKeCity;
	}
	public void setWeiKeCity(String weiKeCity) {
		this.weiKeCity = weiKeCity;
	}
	public String getWeiKeSchool() {
		return weiKeSchool;
	}
	public void setWeiKeSchool(String weiKeSchool) {
		this.weiKeSchool = weiKeSchool;
	}
	public String getWeiKeTeacherName() {
		return weiKeTeacherName;
	}
	public void setWeiKeTeacherName(String weiKeTeacherName) {
		this.weiKeTeacherName = weiKeTeacherName;
	}
	public String getWeiKeTheacherIcon() {
		return weiKeTheacherIcon;
	}
	public void setWeiKeTheacherIcon(String weiKeTheacherIcon) {
		this.weiKeTheacherIcon = weiKeTheacherIcon;
	}
	public String getWeiKeVoteTotal() {
		return weiKeVoteTotal;
	}
	public void setWeiKeVoteTotal(String weiKeVoteTotal) {
		this.weiKeVoteTotal = weiKeVoteTotal;
	}
	public String getWeiKeTeacherRank() {
		return weiKeTeacherRank;
	}
	public void setWeiKeTeacherRank(String weiKeTeacherRank) {
		this.weiKeTeacherRank = weiKeTeacherRank;
	}
	public String getWeiKeLessonUid() {
		return weiKeLessonUid;
	}
	public void setWeiKeLessonUid(String weiKeLessonUid) {
		this.weiKeLessonUid = weiKeLessonUid;
	}
	public String getWeiKeTeacherDesc() {
		return weiKeTeacherDesc;
	}
	public void setWeiKeTeacherDesc(String weiKeTeacherDesc) {
		this.weiKeTeacherDesc = weiKeTeacherDesc;
	}
	
}
