/*
 * Fills a LogoutResponse from SAX events: an infobus start tag creates the response, and text
 * under error_code, error_string or yc_redirect_request_to is appended chunk by chunk to the
 * matching field.
 */
package com.norbemex.wisdom.teaching.message.handler;

import com.norbemex.wisdom.teaching.message.response.LogoutResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LogoutHandler extends DefaultHandler {
	private String tagName;
	private LogoutResponse response = null;
	
	public LogoutResponse getLogoutResponse() {
		return response;
	}
	
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		tagName = localName;
		if (tagName.equals("infobus")) {
			response = new LogoutResponse();
		}
	}
	
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (tagName == null) {
			return;
		}
		
		String data = new String(ch, start, length);
        if (tagName.equals("error_code")) {
        	response.setErrorCode(response.getErrorCode() + data);
        } else if (tagName.equals("error_string")) {
        	response.setErrorString(response.getErrorString() + data);
        } else if (tagName.equals("yc_redirect_request_to")) {
        	response.setRedirectUrl(response.getRedirectUrl() + data);
        }
	}

	/**
	 * With the name cleared, text between a closing tag and the next opening tag is ignored.
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException {
		tagName = null;
	}
}
