/*
 * Carries one entry of a score list as fifteen String fields, each starting as an empty string
 * rather than null, so a getter called before its setter returns "". The getters and setters pass
 * the reference straight through with no parsing, trimming or checks, so numeric-looking values
 * such as the score or ranking stay as text and any conversion is left to the caller.
 */
package com.norbemex.wisdom.teaching.score.info;

public class ScoreListInfo {
	private String eSubject = "";
	private String eName = "";
	private String eScore = "";
	private String eAveScore = "";
	private String eHasRead = "";
	private String eRanking = "";
	private String eUpDown = "";
	private String eLevel = "";
	private String eDate = "";
	private String eFillinUid = "";
	private String ePaperUid= "";
	private String cmd = "";
	private String action = "";
	private String actionParameter = "";
	private String hasVideo = "";
	/**
	 * Accessors keep the field's lower-case e prefix directly after get or set, so any reflection-
	 * or name-based mapping must use these exact spellings.
	 */
	public String geteSubject() {
		return eSubject;
	}
	public void seteSubject(String eSubject) {
		this.eSubject = eSubject;
	}
	public String geteName() {
		return eName;
	}
	public void seteName(String eName) {
		this.eName = eName;
	}
	public String geteScore() {
		return eScore;
	}
	public void seteScore(String eScore) {
		this.eScore = eScore;
	}
	public String geteAveScore() {
		return eAveScore;
	}
	public void seteAveScore(String eAveScore) {
		this.eAveScore = eAveScore;
	}
	public String geteHasRead() {
		return eHasRead;
	}
	public void seteHasRead(String eHasRead) {
		this.eHasRead = eHasRead;
	}
	public String geteRanking() {
		return eRanking;
	}
	public void seteRanking(String eRanking) {
		this.eRanking = eRanking;
	}
	public String geteUpDown() {
		return eUpDown;
	}
	public void seteUpDown(String eUpDown) {
		this.eUpDown = eUpDown;
	}
	public String geteLevel() {
		return eLevel;
	}
	public void seteLevel(String eLevel) {
		this.eLevel = eLevel;
	}
	public String geteDate() {
		return eDate;
	}
	public void seteDate(String eDate) {
		this.eDate = eDate;
	}
	public String geteFillinUid() {
		return eFillinUid;
	}
	public void seteFillinUid(String eFillinUid) {
		this.eFillinUid = eFillinUid;
	}
	public String getePaperUid() {
		return ePaperUid;
	}
	public void setePaperUid(String ePaperUid) {
		this.ePaperUid = ePaperUid;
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
	public String getHasVideo() {
		return hasVideo;
	}
	/**
	 * Passing null to this or any other setter replaces the empty-string default, so the matching
	 * getter then returns null.
	 */
	public void setHasVideo(String hasVideo) {
		this.hasVideo = hasVideo;
	}
	
	
	
	
}
