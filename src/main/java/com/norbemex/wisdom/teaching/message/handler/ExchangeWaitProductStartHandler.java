/*
 * Builds an ExchangeWaitProductStartResponse from the reply that starts a physical goods exchange.
 * startElement records the opened element's local name and creates the response on infobus,
 * characters appends error, dialog, button and prompt text to their fields and sets two boolean
 * flags on a "Y", and endElement resets the name so whitespace between elements is dropped. Fields
 * are built by appending since one element's text may arrive in several chunks. The infobus
 * element must open before the rest.
 */
package com.norbemex.wisdom.teaching.message.handler;

import com.norbemex.wisdom.teaching.message.response.ExchangeWaitProductStartResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 开始实物兑换的Handler，处理Response时必须使用这个Handler
 *
 */
public class ExchangeWaitProductStartHandler extends DefaultHandler {

	/**
	 * Local name of the open element; null once it closes, which stops characters from writing.
	 */
	private String tagName;
	private ExchangeWaitProductStartResponse response = null;
	
	public ExchangeWaitProductStartResponse getExchangeWaitProductStartResponse()
	{
		return response;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		// A later infobus element would replace the response, dropping fields read until then.
		if(tagName.equals("infobus"))
			response = new ExchangeWaitProductStartResponse();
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
				// Only a chunk exactly "Y" turns the dialog flag on; any other text leaves it
				// unchanged.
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
			else if(tagName.equals("prompt"))
			{
				response.setPrompt(response.getPrompt() + data);
			}
			else if(tagName.equals("ignore_vncode"))
			{
				// Like md_show, a chunk of exactly "Y" sets ignoreVncode, and nothing here clears
				// it again.
				if(data.equals("Y"))
					response.setIgnoreVncode(true);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// With the name cleared, text after a closing tag, such as indentation, is not appended to
		// the last field.
		tagName = null;
	}

}
