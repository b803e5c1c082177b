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

	/**
	 * Holds the element whose text is being read, and is null between elements.
	 */
	private String tagName;
	private BBSSubjectReplyInfo info = null;
	
	public BBSSubjectReplyInfo getBBSSubjectReplyInfo()
	{
		return info;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		// The info object exists only after the infobus element starts.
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
				// The chunk is parsed on its own, so surrounding whitespace or a split number
				// throws NumberFormatException.
				info.setIncreaseYP(Integer.valueOf(data));
			}
			else if(tagName.equals("yp_current"))
			{
				info.setCurrentYP(Integer.valueOf(data));
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		tagName = null;
	}

}
