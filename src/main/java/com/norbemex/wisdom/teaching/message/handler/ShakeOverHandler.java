/*
 * Fills a ShakeOverResponse from SAX events. An infobus start tag creates the response, and
 * characters appends text to its fields or buffers it. The yp_current integer is buffered in
 * numberText and parsed when its element ends. pop_message text goes into popMsg and is written to
 * the response after every chunk. Both buffers are emptied at each start tag, so each holds only
 * the current element's text.
 */
package com.norbemex.wisdom.teaching.message.handler;

import com.norbemex.wisdom.teaching.message.response.ShakeOverResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ShakeOverHandler extends DefaultHandler {
	private String tagName;
	private ShakeOverResponse response = null;
	/**
	 * Holds the yp_current text until endElement parses it.
	 */
	private StringBuilder numberText = new StringBuilder();
	/**
	 * Text of the current pop_message element, written whole to the response after each chunk.
	 */
	private final StringBuilder popMsg = new StringBuilder();
	
	public ShakeOverResponse getShakeOverResponse() {
		return response;
	}
	
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		tagName = localName;
		numberText.setLength(0);
		// Emptying popMsg at every start tag means a second pop_message element replaces the first
		// one's text in the response.
		popMsg.setLength(0);
		if (tagName.equals("infobus")) {
			response = new ShakeOverResponse();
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
        } else if (tagName.equals("gift_drop_image")) {
        	response.setGiftImageUrl(response.getGiftImageUrl() + data);
        } else if (tagName.equals("bonus_title_text")) {
        	response.setBonusTitleText(response.getBonusTitleText() + data);
        } else if (tagName.equals("bonus_content_url")) {
        	response.setBonusContentUrl(response.getBonusContentUrl() + data);
        } else if (tagName.equals("bonus_image_url")) {
        	response.setBonusImageUrl(response.getBonusImageUrl() + data);
        } else if (tagName.equals("yp_current")) {
        	// Integer text is collected across chunks and parsed, trimmed, in endElement.
        	numberText.append(data);
        } else if (tagName.equals("hint_message_text")) {
        	response.setHintMessageText(response.getHintMessageText() + data);
        } else if (tagName.equals("share_content_text")) {
        	response.setShareContentText(response.getShareContentText() + data);
        } else  if (tagName.startsWith("pop_message")) {
        	popMsg.append(data);
        	response.setPopMsg(popMsg.toString());
        }
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Trimming lets " 35 " parse to 35; empty text skips parsing and leaves the field
		// unchanged.
		String text = numberText.toString().trim();
		numberText.setLength(0);
		if (text.length() > 0) {
			if (localName.equals("yp_current")) {
				response.setCurrentYP(Integer.valueOf(text));
			}
		}
		// Clearing the name stops text after the closing tag from reaching any field.
		tagName = null;
	}
}
