/*
 * Holds the details of one video as five string fields with getters and setters; there are no
 * initializers, so each getter returns null until it is set.
 */
package com.norbemex.wisdom.teaching.score.info;

public class NewsVideoInfo {

	String puctaVideo;
	String videoFile;
	/**
	 * Size and duration are text, not numbers, so no unit or range is applied here; a caller must
	 * parse them and handle null.
	 */
	String videoFileSize;
	String videoDuration;
	String videoDesc;
	
	public String getPuctaVideo() {
		return puctaVideo;
	}
	public void setPuctaVideo(String puctaVideo) {
		this.puctaVideo = puctaVideo;
	}
	public String getVideoFile() {
		return videoFile;
	}
	public void setVideoFile(String videoFile) {
		this.videoFile = videoFile;
	}
	public String getVideoFileSize() {
		return videoFileSize;
	}
	public void setVideoFileSize(String videoFileSize) {
		this.videoFileSize = videoFileSize;
	}
	public String getVideoDuration() {
		return videoDuration;
	}
	public void setVideoDuration(String videoDuration) {
		this.videoDuration = videoDuration;
	}
	public String getVideoDesc() {
		return videoDesc;
	}
	public void setVideoDesc(String videoDesc) {
		this.videoDesc = videoDesc;
	}
	
	
}
