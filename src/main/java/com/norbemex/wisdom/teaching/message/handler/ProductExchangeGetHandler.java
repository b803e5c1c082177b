/*
 * Fills a ProductExchangeGetResponse from SAX events. An infobus start tag creates the response,
 * characters appends text of known elements to its fields, and endElement ends collection for the
 * element.
 */
package com.norbemex.wisdom.teaching.message.handler;

import com.norbemex.wisdom.teaching.message.response.ProductExchangeGetResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ProductExchangeGetHandler extends DefaultHandler {
	private String tagName;
	private ProductExchangeGetResponse response = null;
	/**
	 * Text of the current pop_message element; the whole buffer is written to the response after
	 * each chunk, so the final write holds the full text.
	 */
	private final StringBuilder popMsg = new StringBuilder();

	public ProductExchangeGetResponse getProductExchangeGetResponse() {
		return response;
	}
	
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		tagName = localName;
		if (tagName.equals("infobus")) {
			response = new ProductExchangeGetResponse();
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
        } else if (tagName.equals("product_exchange_desc")) {
        	response.setExchangeDesc(response.getExchangeDesc() + data);
        } else if (tagName.equals("product_present_url")) {
        	response.setProductDescUrl(response.getProductDescUrl() + data);
        } else if (tagName.equals("need_msisdn_while_exchange")) {
        	// The value is kept as appended text, not turned into a flag.
        	response.setNeedExchange(response.getNeedExchange()+data);
        } else  if (tagName.startsWith("pop_message")) {
        	popMsg.append(data);
        	response.setPopMsg(popMsg.toString());
        }
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
    	tagName = null;
    	// Emptying here makes each pop_message element start fresh, so a second one replaces the
    	// earlier text in the response.
    	popMsg.setLength(0);
    }
}
