/*
 * Reads a forum reply result into a BBSSubjectReplyInfo: an infobus element creates the info,
 * error text is appended straight onto it, and the yp_inc and yp_current values are buffered in
 * numberText and converted to integers when their element closes. numberText is emptied at every
 * start and end tag, so it only holds text of the element most recently opened.
 */
package com.norbemex.wisdom.teaching.message.handler;

import com.norbemex.wisdom.teaching.message.info.BBSSubjectReplyInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 回复贴子时的Handler，处理Response时必须使用这个Handler
 *
 */
public class BBSSubjectReplyHandler extends DefaultHandler {

	private String tagName;
	private BBSSubjectReplyInfo info = null;
	/**
	 * One buffer serves both numeric elements; resetting it on every tag keeps text from passing
	 * between elements.
	 */
	private StringBuilder numberText = new StringBuilder();
	
	public BBSSubjectReplyInfo getBBSSubjectReplyInfo()
	{
		return info;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		numberText.setLength(0);
		if(tagName.equals("infobus"))
			info = new BBSSubjectReplyInfo();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if(tagName != null)
		{
			String data = new String(ch, start, length);
			if(tagName.equals("error_code"))
			{
				info.setErrorCode(info.getErrorCode() + data);
			}
			else if(tagName.equals("error_string"))
			{
				info.setErrorString(info.getErrorString() + data);
			}
			else if(tagName.equals("yp_inc"))
			{
				// Integer text is collected across chunks and parsed, trimmed, in endElement.
				numberText.append(data);
			}
			else if(tagName.equals("yp_current"))
			{
				numberText.append(data);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// The buffer is emptied whatever element is closing; an empty or whitespace-only value
		// leaves the field unset, and non-numeric text makes Integer.valueOf throw
		// NumberFormatException. Example: " 15\n" trims to "15" and sets increaseYP to 15.
		String text = numberText.toString().trim();
		numberText.setLength(0);
		if(text.length() > 0)
		{
			if(localName.equals("yp_inc"))
				info.setIncreaseYP(Integer.valueOf(text));
			else if(localName.equals("yp_current"))
				info.setCurrentYP(Integer.valueOf(text));
		}
		// Clearing the name stops characters from acting on text that follows this closing tag.
		tagName = null;
	}

}
