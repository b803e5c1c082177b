/*
 * Builds an ExchangeSubmitResponse from a diamond exchange reply. startElement stores the opened
 * element's local name, resets numberText and creates the response on infobus; characters appends
 * error, dialog, button and success tip text to their fields; and the integers yp_inc, yp_current
 * and current_diamond are buffered in numberText and parsed when endElement runs. endElement also
 * clears the name so text between elements is ignored. infobus must open first because characters
 * writes into the response without a null check.
 */
package com.norbemex.wisdom.teaching.message.handler;

import com.norbemex.wisdom.teaching.message.response.ExchangeSubmitResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 提交钻石兑换的Handler，处理Response时必须使用这个Handler
 *
 */
public class ExchangeSubmitHandler extends DefaultHandler {

	private String tagName;
	private ExchangeSubmitResponse response = null;
	/**
	 * Buffer shared by the three numeric elements; emptied at every start and end tag so it only
	 * ever holds the current element's text.
	 */
	private StringBuilder numberText = new StringBuilder();
	
	public ExchangeSubmitResponse getExchangeSubmitResponse()
	{
		return response;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		numberText.setLength(0);
		if(tagName.equals("infobus"))
		{
			response = new ExchangeSubmitResponse();
		}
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
			else if(tagName.equals("md_show"))
			{
				// Only a chunk exactly equal to "Y" sets the flag; other text, such as "N", leaves
				// it as it was, because nothing here sets it to false.
				if(data.equals("Y"))
					response.setShowDialog(true);
			}
			else if(tagName.equals("md_title"))
			{
				response.setDialogTitle(response.getDialogTitle() + data);
				
			}
			else if(tagName.equals("md_message"))
			{
				response.setDialogMessage(response.getDialogMessage() + data);
			}
			else if(tagName.equals("md_btn1_text"))
			{
				response.setButton1Text(response.getButton1Text() + data);
			}
			else if(tagName.equals("md_btn1_action"))
			{
				response.setButton1Action(response.getButton1Action() + data);
			}
			else if(tagName.equals("md_btn1_param"))
			{
				response.setButton1Parameter(response.getButton1Parameter() + data);
			}
			else if(tagName.equals("md_btn2_text"))
			{
				response.setButton2Text(response.getButton2Text() + data);
			}
			else if(tagName.equals("md_btn2_action"))
			{
				response.setButton2Action(response.getButton2Action() + data);
			}
			else if(tagName.equals("md_btn2_param"))
			{
				response.setButton2Parameter(response.getButton2Parameter() + data);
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
			else if(tagName.equals("current_diamond"))
			{
				// current_diamond feeds the same buffer and, in endElement, the same currentYP
				// field as yp_current.
				numberText.append(data);
			}
			else if(tagName.equals("exchange_succ_tip"))
			{
				response.setExchangeSuccTip(response.getExchangeSuccTip() + data);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// The buffer is emptied whatever element closes, and whitespace is trimmed before parsing;
		// non-numeric text makes Integer.valueOf throw NumberFormatException.
		String text = numberText.toString().trim();
		numberText.setLength(0);
		if(text.length() > 0)
		{
			// Both names set currentYP, so the one closing later wins: yp_current 5 followed by
			// current_diamond 8 leaves currentYP at 8.
			if(localName.equals("yp_inc"))
				response.setIncreaseYP(Integer.valueOf(text));
			else if(localName.equals("yp_current") || localName.equals("current_diamond"))
				response.setCurrentYP(Integer.valueOf(text));
		}
		// Clearing the name makes characters skip the text after this closing tag.
		tagName = null;
	}

}
