/*
 * Fills a BaseResponse from an XML reply with SAX: startElement records the local name of the
 * opened element and creates the response on infobus, characters appends text of the error,
 * redirect and pop_message elements to matching fields, and endElement clears the name so text
 * between elements is skipped. The infobus element must open before the others because characters
 * writes into the response unchecked.
 */
package com.norbemex.wisdom.teaching.message.handler;

import com.norbemex.wisdom.teaching.message.response.BaseResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BaseRequestHandler extends DefaultHandler {

	/**
	 * Null outside an element, which turns characters into a no-op.
	 */
	private String tagName;
	private BaseResponse response = null;
	
	public BaseResponse getBaseResponse()
	{
		return response;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		// A second infobus element replaces the response, dropping every field read up to that
		// point.
		if(tagName.equals("infobus"))
			response = new BaseResponse();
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
			else if(tagName.startsWith("pop_message"))
			{
				// This matches by prefix, and each chunk is appended to the value.
				response.setPopMsg(response.getPopMsg() + data);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Clearing here makes characters ignore whitespace that follows a closing tag.
		tagName = null;
	}

}
