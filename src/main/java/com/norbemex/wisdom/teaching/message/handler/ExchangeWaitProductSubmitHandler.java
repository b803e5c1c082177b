/*
 * Builds an ExchangeWaitProductSubmitResponse from the reply to a physical goods exchange
 * submission. startElement keeps the local name of each opened element and creates the response
 * when it is infobus, characters appends the error, dialog, button and success string text to
 * their fields, and endElement resets the name so text between elements is skipped. Appending lets
 * a field be rebuilt from several character chunks of one element. The getter returns null if no
 * infobus was parsed.
 */
package com.norbemex.wisdom.teaching.message.handler;

import com.norbemex.wisdom.teaching.message.response.ExchangeWaitProductSubmitResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 提交实物兑换的Handler，处理Response时必须使用这个Handler
 *
 */
public class ExchangeWaitProductSubmitHandler extends DefaultHandler {

	private String tagName;
	/**
	 * Created on infobus; every other element's text is written into it, so infobus must come
	 * first.
	 */
	private ExchangeWaitProductSubmitResponse response = null;
	
	public ExchangeWaitProductSubmitResponse getExchangeWaitProductSubmitResponse()
	{
		return response;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		if(tagName.equals("infobus"))
			response = new ExchangeWaitProductSubmitResponse();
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
				// The flag is set only when a chunk equals "Y" exactly; other values leave it
				// untouched.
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
			else if(tagName.equals("succ_string"))
			{
				// Success text is appended chunk by chunk, so "Sub" followed by "mitted" gives
				// "Submitted".
				response.setSuccString(response.getSuccString() + data);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Resetting the name keeps text after this closing tag out of every field.
		tagName = null;
	}

}
