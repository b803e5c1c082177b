/*
 * Builds the body of a notice-publish request. Setters fill six string fields, all defaulting to
 * empty, and getExtraXMLString writes them as six elements in a fixed order, ignoring the Context
 * it is given.
 */
package com.norbemex.wisdom.teaching.message.request;

import android.content.Context;

import com.norbemex.wisdom.teaching.campaign.article.Tools;
import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;

public class AddNoticeRequest extends BaseRequest {
	private String title = "";
	private String content = "";
	private String receipt = "";
	private String fileName = "";
	private String targetClassIdList = "";
	private String is_send_sms = "";
	
	/**
	 * Tagging the request with the JxtNotifyPublish transaction code here means every instance
	 * carries it before any field is set.
	 */
	public AddNoticeRequest() {
		setTransCode(NorbemexEnumUtil.TransCode.JxtNotifyPublish.toString());
	}
	
	public String getNoticeTitle() {
		return title;
	}
	public void setNoticeTitle(String title) {
		this.title = title;
	}
	
	public String getNoticeContent() {
		return content;
	}
	public void setNoticeContent(String content) {
		this.content = content;
	}
	
	public String getUploadReceipt() {
		return receipt;
	}
	public void setUploadReceipt(String receipt) {
		this.receipt = receipt;
	}
	
	public String getImageFileName() {
		return fileName;
	}
	public void setImageFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public String getTargetClassIdList() {
		return targetClassIdList;
	}
	/**
	 * The whole list arrives as one preformatted string, despite the parameter name, and is
	 * written out unchanged.
	 */
	public void setTargetClassIdList(String classId) {
		this.targetClassIdList = classId; 
	}
	
	public String getIs_send_sms() {
		return is_send_sms;
	}
	public void setIs_send_sms(String is_send_sms) {
		this.is_send_sms = is_send_sms;
	}
	
	/**
	 * The title and content have < and > escaped, as the other text requests do; BaseRequest then
	 * turns every "&" into "&amp;". Fields left unset still produce empty elements because they
	 * default to "".
	 */
	@Override
	public String getExtraXMLString(Context context) {
		String sXML = "";
		
		sXML += "    <title>" + title.replace("<", "&lt;").replace(">", "&gt;") + "</title>\n";
		sXML += "    <content_text>" + content.replace("<", "&lt;").replace(">", "&gt;") + "</content_text>\n";
		// Unlike title and content, the receipt, class list, file name and SMS flag are inserted
		// with no escaping, so they must already be valid element text.
		sXML += "    <upload_receipt>" + receipt + "</upload_receipt>\n";
		sXML += "    <target_class_id_list>" + targetClassIdList + "</target_class_id_list>\n";
		sXML += "    <upload_image_file>" + fileName + "</upload_image_file>\n";
		sXML += "    <is_send_sms>" + is_send_sms + "</is_send_sms>\n";
		
		// The full fragment, notice text included, goes to the log on each call.
		Tools.printLog(sXML);
		
		return sXML;
	}
}
