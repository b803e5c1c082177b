/*
 * Request carrying a paper uid, a question uid, a question content key, content text and one
 * upload receipt with its file name, rendered as XML child elements by getExtraXMLString. All
 * string fields start as empty strings, so an unset field becomes an empty element instead of the
 * text null. The content text and the file name are escaped; the uids, the key and the receipt are
 * copied verbatim.
 */
package com.norbemex.wisdom.teaching.score.resquest;

import android.content.Context;

import com.norbemex.wisdom.teaching.message.request.BaseRequest;
import com.norbemex.wisdom.teaching.score.info.PaperContentSetInfo;

public class PaperContentSetRequest extends BaseRequest{

	/**
	 * Created with the request, so getInfo returns an object until setInfo replaces it.
	 */
	PaperContentSetInfo info = new PaperContentSetInfo();
	
	private String cmd = "";
	private String action = "";
	private String paper_uid = "";
	private String ques_uid = "";
	private String ques_content_key = "";
	private String content_text = "";
	private String upload_receipt = "";
	private String upload_file_name = "";
	
	public PaperContentSetInfo getInfo() {
		return info;
	}
	public void setInfo(PaperContentSetInfo info) {
		this.info = info;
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
	public String getQues_content_key() {
		return ques_content_key;
	}
	public void setQues_content_key(String ques_content_key) {
		this.ques_content_key = ques_content_key;
	}
	public String getContent_text() {
		return content_text;
	}
	public void setContent_text(String content_text) {
		this.content_text = content_text;
	}
	public String getUpload_receipt() {
		return upload_receipt;
	}
	public void setUpload_receipt(String upload_receipt) {
		this.upload_receipt = upload_receipt;
	}
	public String getUpload_file_name() {
		return upload_file_name;
	}
	public void setUpload_file_name(String upload_file_name) {
		this.upload_file_name = upload_file_name;
	}
	
	
	
	public String getPaper_uid() {
		return paper_uid;
	}
	public void setPaper_uid(String paper_uid) {
		this.paper_uid = paper_uid;
	}
	public String getQues_uid() {
		return ques_uid;
	}
	public void setQues_uid(String ques_uid) {
		this.ques_uid = ques_uid;
	}
	/**
	 * Emits seven lines in a fixed order, cmd first, each indented four spaces and
	 * newline-terminated so the result can sit inside a larger message body.
	 */
	@Override
    public String getExtraXMLString(Context context)
    {
        String sXML = "";
        sXML += "    <cmd>" + this.cmd + "</cmd>\n";
        sXML += "    <paper_uid>" + this.paper_uid + "</paper_uid>\n";
        sXML += "    <ques_uid>" + this.ques_uid + "</ques_uid>\n";
        sXML += "    <ques_content_key>" + this.ques_content_key + "</ques_content_key>\n";
        // For example, content text "1 < 2 & 3" is written as "1 &lt; 2 &amp; 3".
        sXML += "    <content_text>" + escapeXml(this.content_text) + "</content_text>\n";
        sXML += "    <upload_receipt>" + this.upload_receipt + "</upload_receipt>\n";
        sXML += "    <upload_file_name>" + escapeXml(this.upload_file_name) + "</upload_file_name>\n";
        return sXML;
    }

	/**
	 * Same three replacements as the other request classes; String.valueOf turns a null value into
	 * the text null before any replacing.
	 */
	private static String escapeXml(String value) {
		String text = String.valueOf(value);
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
}
