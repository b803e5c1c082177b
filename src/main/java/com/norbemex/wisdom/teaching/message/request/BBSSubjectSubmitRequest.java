/*
 * Builds the body of a new forum subject: title, message, block id and any uploaded images,
 * serialized by getExtraXMLString in that order.
 */
package com.norbemex.wisdom.teaching.message.request;

import android.content.Context;

import com.norbemex.wisdom.teaching.message.response.UploadResultResponse;
import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;

import java.util.ArrayList;

public class BBSSubjectSubmitRequest extends BaseRequest {
	private String blockId = "";
	private String title = "";
	private String content = "";
	/**
	 * Filled only through addUploadResultResponse, in call order; an empty list still yields an
	 * empty image_list element.
	 */
	private ArrayList<UploadResultResponse> uploadResultResponseList = new ArrayList<UploadResultResponse>();
	
	public BBSSubjectSubmitRequest() {
		setTransCode(NorbemexEnumUtil.TransCode.BBSNewSubject.toString());
	}
	
	public String getBlockId() {
		return blockId;
	}
	public void setBlockId(String blockId) {
		this.blockId = blockId;
	}
	
	public String getTitle() {
		return title;
	}
	/**
	 * The value is stored as title but written under the subject element.
	 */
	public void setTitle(String subject) {
		this.title = subject;
	}
	
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	
	public void addUploadResultResponse(UploadResultResponse uploadResultResponse) {
		uploadResultResponseList.add(uploadResultResponse);
	}
	
	@Override
	public String getExtraXMLString(Context context) {
		String sXML = "";
		
		// Both subject and message get angle brackets escaped, so a title "<b>" is sent as
		// "&lt;b&gt;". The block id and image fields are not escaped.
		sXML += "    <subject>" + title.replace("<", "&lt;").replace(">", "&gt;") + "</subject>\n";
		sXML += "    <message>" + content.replace("<", "&lt;").replace(">", "&gt;") + "</message>\n";
		sXML += "    <block_id>" + blockId + "</block_id>\n";

		sXML += "    <image_list>\n";
		for (int i = 0; i < uploadResultResponseList.size(); i++) {
			// With two uploads this loop writes two image elements, each taking file name, receipt
			// and description from the matching entry, with no newline between them.
			sXML += "        <image>";
			sXML += "            <upload_image_file>" + uploadResultResponseList.get(i).getFileName() + "</upload_image_file>";
			sXML += "            <upload_receipt>" + uploadResultResponseList.get(i).getUploadReceipt() + "</upload_receipt>";
			sXML += "            <upload_image_desc>" + uploadResultResponseList.get(i).getFileDesc() + "</upload_image_desc>";
			sXML += "        </image>";
		}
		sXML += "    </image_list>\n";
		
		return sXML;
	}
}
