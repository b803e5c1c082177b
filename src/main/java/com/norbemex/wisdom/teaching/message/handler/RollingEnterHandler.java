/*
 * Fills a RollingEnterResponse from SAX events. Text fields are appended to the response chunk by
 * chunk. The three integer elements are buffered in numberText and converted only when the element
 * ends, since a number split across chunks could not be parsed piece by piece. The buffer is
 * emptied at every start and end tag, so it holds the text of one element at most. An infobus
 * element must open first to create the response.
 */
package com.norbemex.wisdom.teaching.message.handler;

import com.norbemex.wisdom.teaching.message.response.RollingEnterResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RollingEnterHandler extends DefaultHandler {
	private String tagName;
	private RollingEnterResponse response = null;
	/**
	 * One buffer serves all integer elements, because only one element's text is collected at a
	 * time.
	 */
	private StringBuilder numberText = new StringBuilder();
	
	public RollingEnterResponse getRollingEnterResponse() {
		return response;
	}
	
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		tagName = localName;
		// Emptying at each start tag keeps text left from an earlier element out of the next
		// number.
		numberText.setLength(0);
		if (tagName.equals("infobus")) {
			response = new RollingEnterResponse();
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
        } else if (tagName.equals("md_show")) {
        	// Only a chunk that is exactly Y sets the flag; nothing here sets it back to false,
        	// and a value with surrounding whitespace or split into pieces does not match.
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
        } else if (tagName.equals("rolling_plate_image_url")) {
        	response.setRotaryTableUrl(response.getRotaryTableUrl() + data);
        } else if (tagName.equals("rolling_bk_image_url")) {
        	response.setBackgroundUrl(response.getBackgroundUrl() + data);
        } else if (tagName.equals("yp_current")) {
        	// Integer text is collected across chunks and parsed, trimmed, in endElement;
        	// a non-numeric value ends parsing with NumberFormatException.
        	numberText.append(data);
        } else if (tagName.equals("no_pay_rolling_times_left")) {
        	// Collected and parsed the same way as above.
        	numberText.append(data);
        } else if (tagName.equals("consume_yp_every_rolling")) {
        	numberText.append(data);
        } else if (tagName.equals("rolling_rule_page")) {
        	response.setRollRuleUrl(response.getRollRuleUrl() + data);
        } else if (tagName.equals("showing_text")) {
        	response.setShowingText(response.getShowingText() + data);
        }
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Trimming lets padded text parse: "\n 12 \n" becomes "12", and Integer.valueOf gives 12.
		String text = numberText.toString().trim();
		numberText.setLength(0);
		// An element with no text, or only whitespace, leaves its field unchanged; elements that
		// are not integers also reach here with an empty buffer and are skipped.
		if (text.length() > 0) {
			if (localName.equals("yp_current")) {
				response.setCurrentYP(Integer.valueOf(text));
			} else if (localName.equals("no_pay_rolling_times_left")) {
				response.setTimeLeft(Integer.valueOf(text));
			} else if (localName.equals("consume_yp_every_rolling")) {
				response.setConsumeYP(Integer.valueOf(text));
			}
		}
		// Clearing the name stops text after the closing tag from reaching any field.
		tagName = null;
	}
}
