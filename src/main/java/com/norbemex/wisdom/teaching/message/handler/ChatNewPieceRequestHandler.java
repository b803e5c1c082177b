/*
 * Builds a ChatNewPieceResponse from the reply to a new chat session request: startElement stores
 * the opened element's local name and creates the response when it is infobus, characters appends
 * chunks of the error, redirect, chat log detail uid and session uid elements to their fields, and
 * endElement resets the name. Text is appended instead of assigned because a parser may deliver
 * one element's text in several pieces. The getter returns null until an infobus element has
 * opened.
 */
package com.norbemex.wisdom.teaching.message.handler;

import com.norbemex.wisdom.teaching.message.response.ChatNewPieceResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 创建新的Chat Session时的Handler，处理Response时必须使用这个Handler
 *
 */
public class ChatNewPieceRequestHandler extends DefaultHandler {

	private String tagName;
	private ChatNewPieceResponse response = null;
	
	public ChatNewPieceResponse getChatNewPieceResponse()
	{
		return response;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		// Any field text read before this element would need a response object, so infobus has to
		// come first.
		if(tagName.equals("infobus"))
			response = new ChatNewPieceResponse();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if(tagName != null)
		{
			String data = new String(ch, start, length);
			if(tagName.equals("error_code"))
			{
				response.setErrorCode(response.getErrorCode() + data);
			}
			else if(tagName.equals("error_string"))
			{
				response.setErrorString(response.getErrorString() + data);
			}
			else if(tagName.equals("yc_redirect_request_to"))
			{
				response.setRedirectUrl(response.getRedirectUrl() + data);
			}
			else if(tagName.equals("chat_log_detail_uid"))
			{
				response.setChatLogDetailUid(response.getChatLogDetailUid() + data);
			}
			else if(tagName.equals("session_uid"))
			{
				response.setSessionUid(response.getSessionUid() + data);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Without this, whitespace after a closing tag would be appended to the field of the last
		// element read.
		tagName = null;
	}

}
