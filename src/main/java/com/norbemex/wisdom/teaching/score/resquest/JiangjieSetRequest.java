/*
 * Request that carries a video description, its duration, a target class list and the receipts and
 * file names of four screen uploads plus one video upload, and renders them as XML child elements.
 * Callers fill the fields through the setters, then getExtraXMLString reads them all in one pass;
 * nothing is checked before rendering, so the output reflects whatever was set. Free text such as
 * the description and the file names passes through escapeXml, while identifiers and receipts are
 * written as they are.
 */
package com.norbemex.wisdom.teaching.score.resquest;

import android.content.Context;

import com.norbemex.wisdom.teaching.message.request.BaseRequest;

public class JiangjieSetRequest extends BaseRequest{
	
	/**
	 * Unlike most sibling requests these fields have no initializer, so any field never set is
	 * null and is concatenated into the XML as the text null.
	 */
	String cmd;
	String puctaUid;
	String videoDesc;
	String videoDuration;
	/**
	 * Screen uploads come in four numbered pairs, each a receipt with its file name; only the
	 * number in the tag name ties a receipt to its file name in the output.
	 */
	String uploadScreen01Receipt;
	String uploadScreen01FileName;
	String uploadScreen02Receipt;
	String uploadScreen02FileName;
	String uploadScreen03Receipt;
	String uploadScreen03FileName;
	String uploadScreen04Receipt;
	String uploadScreen04FileName;
	String uploadVideoReceipt;
	String uploadVideoFileName;
	/**
	 * Held as one string and copied into the XML unchanged, so the separator format of the list is
	 * whatever the caller supplies.
	 */
	String targetClassIdList;
	
	public String getCmd() {
		return cmd;
	}
	public void setCmd(String cmd) {
		this.cmd = cmd;
	}
	public String getPuctaUid() {
		return puctaUid;
	}
	public void setPuctaUid(String puctaUid) {
		this.puctaUid = puctaUid;
	}
	public String getVideoDesc() {
		return videoDesc;
	}
	public void setVideoDesc(String videoDesc) {
		this.videoDesc = videoDesc;
	}
	public String getVideoDuration() {
		return videoDuration;
	}
	public void setVideoDuration(String videoDuration) {
		this.videoDuration = videoDuration;
	}
	public String getUploadScreen01Receipt() {
		return uploadScreen01Receipt;
	}
	public void setUploadScreen01Receipt(String uploadScreen01Receipt) {
		this.uploadScreen01Receipt = uploadScreen01Receipt;
	}
	public String getUploadScreen01FileName() {
		return uploadScreen01FileName;
	}
	public void setUploadScreen01FileName(String uploadScreen01FileName) {
		this.uploadScreen01FileName = uploadScreen01FileName;
	}
	public String getUploadScreen02Receipt() {
		return uploadScreen02Receipt;
	}
	public void setUploadScreen02Receipt(String uploadScreen02Receipt) {
		this.uploadScreen02Receipt = uploadScreen02Receipt;
	}
	public String getUploadScreen02FileName() {
		return uploadScreen02FileName;
	}
	public void setUploadScreen02FileName(String uploadScreen02FileName) {
		this.uploadScreen02FileName = uploadScreen02FileName;
	}
	public String getUploadScreen03Receipt() {
		return uploadScreen03Receipt;
	}
	public void setUploadScreen03Receipt(String uploadScreen03Receipt) {
		this.uploadScreen03Receipt = uploadScreen03Receipt;
	}
	public String getUploadScreen03FileName() {
		return uploadScreen03FileName;
	}
	public void setUploadScreen03FileName(String uploadScreen03FileName) {
		this.uploadScreen03FileName = uploadScreen03FileName;
	}
	public String getUploadScreen04Receipt() {
		return uploadScreen04Receipt;
	}
	public void setUploadScreen04Receipt(String uploadScreen04Receipt) {
		this.uploadScreen04Receipt = uploadScreen04Receipt;
	}
	public String getUploadScreen04FileName() {
		return uploadScreen04FileName;
	}
	public void setUploadScreen04FileName(String uploadScreen04FileName) {
		this.uploadScreen04FileName = uploadScreen04FileName;
	}
	public String getUploadVideoReceipt() {
		return uploadVideoReceipt;
	}
	public void setUploadVideoReceipt(String uploadVideoReceipt) {
		this.uploadVideoReceipt = uploadVideoReceipt;
	}
	public String getUploadVideoFileName() {
		return uploadVideoFileName;
	}
	public void setUploadVideoFileName(String uploadVideoFileName) {
		this.uploadVideoFileName = uploadVideoFileName;
	}
	

	public String getTargetClassIdList() {
		return targetClassIdList;
	}
	public void setTargetClassIdList(String targetClassIdList) {
		this.targetClassIdList = targetClassIdList;
	}
	
	/**
	 * Appends one line per field in a fixed order, starting with cmd, pucta_uid, video_desc,
	 * video_duration and target_class_id_list. Each line is indented four spaces and ends with a
	 * newline, so the result can be spliced inside an enclosing element.
	 */
	@Override
    public String getExtraXMLString(Context context)
    {
        String sXML = "";
        sXML += "    <cmd>" + this.cmd + "</cmd>\n";
        sXML += "    <pucta_uid>" + this.puctaUid + "</pucta_uid>\n";
        // The description goes through escapeXml; for example "Q&A <1>" is written as "Q&amp;A
        // &lt;1&gt;" inside video_desc.
        sXML += "    <video_desc>" + escapeXml(this.videoDesc) + "</video_desc>\n";
        sXML += "    <video_duration>" + this.videoDuration + "</video_duration>\n";
        sXML += "    <target_class_id_list>" + this.targetClassIdList + "</target_class_id_list>\n";
        // All four screen receipts are written before any screen file name, so receipts and names
        // are grouped by kind rather than interleaved per screen.
        sXML += "    <upload_screen_01_receipt>" + this.uploadScreen01Receipt + "</upload_screen_01_receipt>\n";
        sXML += "    <upload_screen_02_receipt>" + this.uploadScreen02Receipt + "</upload_screen_02_receipt>\n";
        sXML += "    <upload_screen_03_receipt>" + this.uploadScreen03Receipt + "</upload_screen_03_receipt>\n";
        sXML += "    <upload_screen_04_receipt>" + this.uploadScreen04Receipt + "</upload_screen_04_receipt>\n";
        sXML += "    <upload_screen_01_file_name>" + escapeXml(this.uploadScreen01FileName) + "</upload_screen_01_file_name>\n";
        sXML += "    <upload_screen_02_file_name>" + escapeXml(this.uploadScreen02FileName) + "</upload_screen_02_file_name>\n";
        sXML += "    <upload_screen_03_file_name>" + escapeXml(this.uploadScreen03FileName) + "</upload_screen_03_file_name>\n";
        sXML += "    <upload_screen_04_file_name>" + escapeXml(this.uploadScreen04FileName) + "</upload_screen_04_file_name>\n";
        // The video pair follows the screens, receipt first, then the escaped file name.
        sXML += "    <upload_video_receipt>" + this.uploadVideoReceipt + "</upload_video_receipt>\n";
        sXML += "    <upload_video_file_name>" + escapeXml(this.uploadVideoFileName) + "</upload_video_file_name>\n";
        return sXML;
    }

	/**
	 * String.valueOf turns null into "null" rather than throwing. Ampersand is replaced first so
	 * the entities added later are not escaped twice; for example "a<b&c" becomes "a&lt;b&amp;c".
	 * Quotes are left as they are, which only matters inside attributes.
	 */
	private static String escapeXml(String value) {
		// Converting first means the replace chain below always works on a non-null string.
		String text = String.valueOf(value);
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
}
