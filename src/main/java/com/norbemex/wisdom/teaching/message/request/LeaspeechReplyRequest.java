/*
 * Builds the JxtLeaspeechReply request from an id and reply text, both appended to the BaseRequest
 * envelope.
 */
package com.norbemex.wisdom.teaching.message.request;

import android.content.Context;

import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;

public class LeaspeechReplyRequest extends BaseRequest
{
	public LeaspeechReplyRequest()
	{
		setTransCode(NorbemexEnumUtil.TransCode.JxtLeaspeechReply.toString());
	}

	public String getExtraXMLString(Context context)
	{
		String sXML = "";

		sXML += "    <leaspeech_id>" + this.getLespeechId() + "</leaspeech_id>\n";
		// Reads through the getters rather than the fields. contentText has no default and replace
		// is called on it, so it must be set; an unset id is written as null.
		sXML += "    <content_text>" + this.getContentText().replace("<", "&lt;").replace(">", "&gt;") + "</content_text>\n";

		return sXML;
	}

	private String contentText;

	public String getContentText() {
		return contentText;
	}

	public void setContentText(String contentText) {
		this.contentText = contentText;
	}

	private String lespeechId;

	public String getLespeechId() {
		return lespeechId;
	}

	public void setLespeechId(String lespeechId) {
		this.lespeechId = lespeechId;
	}
}
