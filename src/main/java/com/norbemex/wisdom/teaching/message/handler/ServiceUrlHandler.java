/*
 * Fills a ServiceUrlResponse from SAX events. An infobus start tag creates the response, and text
 * under the error elements and the dns.url element is appended chunk by chunk to the matching
 * field.
 */
package com.norbemex.wisdom.teaching.message.handler;

import com.norbemex.wisdom.teaching.message.response.ServiceUrlResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ServiceUrlHandler extends DefaultHandler {
	private String tagName;
	private ServiceUrlResponse response = null;
	
	public ServiceUrlResponse getServiceUrlResponse() {
		return response;
	}
	
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		tagName = localName;
		if (tagName.equals("infobus")) {
			response = new ServiceUrlResponse();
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
        }
        
        // Checked separately from the error branches; the element name, dot included, is compared
        // literally.
        if (tagName.equals("dns.url")) {
        	response.setServiceUrl(response.getServiceUrl() + data);
        }
	}

	/**
	 * Text after a closing tag is ignored once the name is cleared.
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException {
		tagName = null;
	}
}
