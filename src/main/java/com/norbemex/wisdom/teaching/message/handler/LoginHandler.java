/*
 * Builds a LoginResponse from a SAX event stream. startElement records the current element name
 * and creates the response when infobus opens. characters appends each text chunk to the matching
 * response field, and endElement clears the name. The infobus element must open before any
 * recognised field, because every branch writes through the response it creates.
 */
package com.norbemex.wisdom.teaching.message.handler;

import com.norbemex.wisdom.teaching.message.response.LoginResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LoginHandler extends DefaultHandler {
	private String tagName;
	/**
	 * Stays null until an infobus element starts, so getLoginResponse returns null for a document
	 * without one.
	 */
	private LoginResponse response = null;
	/**
	 * Text of the current pop_message element; it is emptied when such an element starts and is
	 * copied whole into the response after each chunk.
	 */
	private String popMsg = "";
	
	public LoginResponse getLoginResponse() {
		return response;
	}
	
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		tagName = localName;
		if (tagName.equals("infobus")) {
			response = new LoginResponse();
		}
		// Matching is by prefix, so any element whose name starts with pop_message restarts the
		// buffer, and a later one replaces the earlier text in the response.
		if (tagName.startsWith("pop_message")) {
			popMsg = "";
		}
	}
	
	/**
	 * Chunks are appended rather than assigned because a parser may split one element's text over
	 * several calls; "ab" then "c" under user_name adds "abc".
	 */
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
        } else if (tagName.equals("new_terminal_mac")) {
        	response.setNewMacAddress(response.getNewMacAddress() + data);
        } else if (tagName.equals("user_name")) {
        	response.setUserName(response.getUserName() + data);
        } else if (tagName.equals("user_account_uid")) {
        	response.setUserAccountUid(response.getUserAccountUid() + data);
        } else if (tagName.equals("photo_icon_url")) {
        	response.setUserHeadIconUrl(response.getUserHeadIconUrl() + data);
        } else if (tagName.equals("photo_raw_url")) {
        	response.setUserHeadRawUrl(response.getUserHeadRawUrl() + data);
        } else if (tagName.equals("school_id")) {
        	response.setSchoolId(response.getSchoolId() + data);
        } else if (tagName.equals("school_name")) {
        	response.setSchoolName(response.getSchoolName() + data);
        } else if (tagName.equals("dept_id")) {
        	response.setDeptId(response.getDeptId() + data);
        } else if (tagName.equals("dept_name")) {
        	response.setDeptName(response.getDeptName() + data);
        } else if (tagName.equals("asaf_token")) {
        	response.setAsafToken(response.getAsafToken() + data);
        } else if (tagName.equals("teach_course_id")) {
        	response.setTeachCourseId(response.getTeachCourseId() + data);
        } else if (tagName.equals("teach_course_name")) {
        	response.setTeachCourseName(response.getTeachCourseName() + data);
        } else if (tagName.startsWith("pop_message")) {
        	popMsg = popMsg + data;
        	response.setPopMsg(popMsg);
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
