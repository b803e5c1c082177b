/*
 * Fills a RollingStartResponse from SAX events. An infobus start tag creates the response, and
 * characters either appends text to a response field or buffers it in numberText for the integer
 * elements. endElement converts the buffered integers for stop_angle, no_pay_rolling_times_left,
 * yp_current and yp_ex_01_current. It then clears the current name so text between elements is
 * dropped. Both dialog flags and new_wait_prod_list are set only by an exact Y chunk.
 */
package com.norbemex.wisdom.teaching.message.handler;

import com.norbemex.wisdom.teaching.message.response.RollingStartResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RollingStartHandler extends DefaultHandler {
	private String tagName;
	/**
	 * Null until infobus starts; every field branch writes through it.
	 */
	private RollingStartResponse response = null;
	/**
	 * Buffer for whichever integer element is currently open.
	 */
	private StringBuilder numberText = new StringBuilder();
	
	public RollingStartResponse getRollingStartResponse() {
		return response;
	}
	
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		tagName = localName;
		// Reset at each start tag so a number holds only its own element's text.
		numberText.setLength(0);
		if (tagName.equals("infobus")) {
			response = new RollingStartResponse();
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
        	// Only an exact Y chunk sets the flag; it is never cleared here.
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
        } else if (tagName.equals("md_show")) {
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
        } else if (tagName.equals("stop_angle")) {
        	// Integer text is collected across chunks and parsed, trimmed, in endElement.
        	numberText.append(data);
        } else if (tagName.equals("no_pay_rolling_times_left")) {
        	// Buffered like stop_angle and stored as the remaining times.
        	numberText.append(data);
        } else if (tagName.equals("bonus_title_text")) {
        	response.setBonusTitleText(response.getBonusTitleText() + data);
        } else if (tagName.equals("bonus_content_url")) {
        	response.setBonusContentUrl(response.getBonusContentUrl() + data);
        } else if (tagName.equals("bonus_image_url")) {
        	response.setBonusImageUrl(response.getBonusImageUrl() + data);
        } else if (tagName.equals("yp_current")) {
        	// Buffered the same way; the value becomes the current YP.
        	numberText.append(data);
        } else if (tagName.equals("yp_ex_01_current")) {
        	// Buffered the same way; the value is stored through setCurrentFlow.
        	numberText.append(data);
        } else if (tagName.equals("hint_message_text")) {
        	response.setHintMessageText(response.getHintMessageText() + data);
        } else if (tagName.equals("share_content_text")) {
        	response.setShareContentText(response.getShareContentText() + data);
        } else if (tagName.equals("new_wait_prod_list")) {
        	// Same exact-Y rule as md_show: "Y" sets the flag, while " Y" or "y" does not.
        	if (data.equals("Y")) {
        		response.setNewWaitProdList(true);
        	}
        } else if (tagName.equals("showing_text")) {
        	response.setShowingText(response.getShowingText() + data);
        }
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Trimming removes surrounding whitespace: " 270 " becomes "270", which Integer.valueOf
		// turns into 270.
		String text = numberText.toString().trim();
		numberText.setLength(0);
		// Empty or whitespace-only text leaves the field untouched instead of being parsed.
		if (text.length() > 0) {
			if (localName.equals("stop_angle")) {
				response.setStopAngle(Integer.valueOf(text));
			} else if (localName.equals("no_pay_rolling_times_left")) {
				response.setTimeLeft(Integer.valueOf(text));
			} else if (localName.equals("yp_current")) {
				response.setCurrentYP(Integer.valueOf(text));
			} else if (localName.equals("yp_ex_01_current")) {
				// Text outside the int range, such as 3000000000, throws NumberFormatException and
				// ends the parse.
				response.setCurrentFlow(Integer.valueOf(text));
			}
		}
		// Clearing the name stops text after this end tag from reaching any field.
		tagName = null;
	}
}
