/*
 * Builds the body of a forum reply: a message, the subject it answers, and a list of uploaded
 * images. Images are appended one at a time before getExtraXMLString serializes everything.
 */
package com.norbemex.wisdom.teaching.message.request;

import android.content.Context;

import com.norbemex.wisdom.teaching.message.response.UploadResultResponse;
import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;

import java.util.ArrayList;

public class BBSSubjectReplyRequest extends BaseRequest {
	private String subjectId = "";
	private String content = "";
	/**
	 * Starts empty, so a reply with no uploads still sends an empty image_list element.
	 */
	private ArrayList<UploadResultResponse> uploadResultResponseList = new ArrayList<UploadResultResponse>();
	
	public BBSSubjectReplyRequest() {
		setTransCode(NorbemexEnumUtil.TransCode.BBSNewReply.toString());
	}
	
	public String getSubjectId() {
		return subjectId;
	}
	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}
	
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	
	/**
	 * Entries are kept and written in call order. A null entry is stored and later makes
	 * getExtraXMLString throw NullPointerException.
	 */
	public void addUploadResultResponse(UploadResultResponse uploadResultResponse) {
		uploadResultResponseList.add(uploadResultResponse);
	}
	
	@Override
	public String getExtraXMLString(Context context) {
		String sXML = "";
		
		// Only the message gets its angle brackets escaped. For example "a<b" becomes "a&lt;b". An
		// "&" passes through unescaped.
		sXML += "    <message>" + content.replace("<", "&lt;").replace(">", "&gt;") + "</message>\n";
		sXML += "    <subject_id>" + subjectId + "</subject_id>\n";

		sXML += "    <image_list>\n";
		for (int i = 0; i < uploadResultResponseList.size(); i++) {
			// The image parts carry no newline, so with two uploads both image elements land on
			// one line before the closing image_list. File name, receipt and description are not
			// escaped.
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
