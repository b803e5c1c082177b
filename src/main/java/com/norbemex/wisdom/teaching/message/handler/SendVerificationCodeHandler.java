/*
 * Fills a SendVerificationCodeResponse from SAX events. An infobus start tag creates the response,
 * and characters appends text of the error and dialog elements to the matching fields. endElement
 * clears the current name so text between elements is ignored. The infobus element must come
 * first, since each branch writes through the response.
 */
package com.norbemex.wisdom.teaching.message.handler;

import com.norbemex.wisdom.teaching.message.response.SendVerificationCodeResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SendVerificationCodeHandler extends DefaultHandler {
	private String tagName;
	/**
	 * Stays null until infobus starts, so getSendVerificationCodeResponse returns null for a
	 * document without that element.
	 */
	private SendVerificationCodeResponse response = null;
	
	public SendVerificationCodeResponse getSendVerificationCodeResponse() {
		return response;
	}
	
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		tagName = localName;
		if (tagName.equals("infobus")) {
			response = new SendVerificationCodeResponse();
		}
	}
	
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (tagName == null) {
			return;
		}
		
		// Each chunk is appended rather than assigned, so text split over calls, such as "Ti" then
		// "tle" under md_title, is stored as "Title".
		String data = new String(ch, start, length);
        if (tagName.equals("error_code")) {
        	response.setErrorCode(response.getErrorCode() + data);
        } else if (tagName.equals("error_string")) {
        	response.setErrorString(response.getErrorString() + data);
        } else if (tagName.equals("md_show")) {
        	// The flag is set only by a chunk that is exactly Y and is never reset to false here,
        	// so a padded or split value leaves it unchanged.
        	if (data.equals("Y")) {
        		response.setShowDialog(true);
        	}
        } else if (tagName.equals("md_title")) {
        	response.setDialogTitle(response.getDialogTitle() + data);
        } else if (tagName.equals("md_message")) {
        	response.setDialogMessage(response.getDialogMessage() + data);
        } else if (tagName.equals("md_btn1_text")) {
        	response.setButton1Text(response.getButton1Text() + data);
        } else if (tagName.equals("md_btn1_action")) {
        	response.setButton1Action(response.getButton1Action() + data);
        } else if (tagName.equals("md_btn1_param")) {
        	response.setButton1Parameter(response.getButton1Parameter() + data);
        } else if (tagName.equals("md_btn2_text")) {
        	response.setButton2Text(response.getButton2Text() + data);
        } else if (tagName.equals("md_btn2_action")) {
        	response.setButton2Action(response.getButton2Action() + data);
        } else if (tagName.equals("md_btn2_param")) {
        	response.setButton2Parameter(response.getButton2Parameter() + data);
        }
	}

	/**
	 * Clearing the name stops whitespace after a closing tag from being appended to the last
	 * field.
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException {
		tagName = null;
	}
}
