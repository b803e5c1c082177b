/*
 * Reads a forum post submission result into a BBSSubjectSubmitInfo: an infobus element creates the
 * info, error text is appended to it directly, yp_inc and yp_current text is buffered in
 * numberText and parsed as an integer when the element closes, and pop_message text is gathered in
 * popMsgBuf. Both buffers are reset by startElement, so each holds only text of the element now
 * open. The getter returns null if no infobus element was seen.
 */
package com.norbemex.wisdom.teaching.message.handler;

import com.norbemex.wisdom.teaching.message.info.BBSSubjectSubmitInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 提交贴子时的Handler，处理Response时必须使用这个Handler
 *
 */
public class BBSSubjectSubmitHandler extends DefaultHandler {

	private String tagName;
	private BBSSubjectSubmitInfo info = null;
	private StringBuilder numberText = new StringBuilder();
	/**
	 * Holds the text of the current pop_message element; startElement clears it.
	 */
	private final StringBuilder popMsgBuf = new StringBuilder();
	
	public BBSSubjectSubmitInfo getBBSSubjectSubmitInfo()
	{
		return info;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		numberText.setLength(0);
		if(tagName.equals("infobus"))
			info = new BBSSubjectSubmitInfo();
		// Clearing here keeps an earlier pop_message element's text out of the next one; two
		// elements holding "A" then "B" leave popMsg as "B".
		if(tagName.startsWith("pop_message"))
			popMsgBuf.setLength(0);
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
			else if(tagName.startsWith("pop_message"))
			{
				// The prefix match accepts any element whose name begins with pop_message, and
				// each chunk is appended to the text read so far for that element.
				popMsgBuf.append(data);
				// Copying the whole buffer after each chunk keeps popMsg equal to everything read
				// so far: chunks "Hel" and "lo" set it first to "Hel", then to "Hello".
				info.setPopMsg(popMsgBuf.toString());
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Whitespace around the number is trimmed, so "\n 20 " sets increaseYP or currentYP to 20;
		// empty text leaves the field unset.
		String text = numberText.toString().trim();
		numberText.setLength(0);
		if(text.length() > 0)
		{
			if(localName.equals("yp_inc"))
				info.setIncreaseYP(Integer.valueOf(text));
			else if(localName.equals("yp_current"))
				info.setCurrentYP(Integer.valueOf(text));
		}
		tagName = null;
	}

}
