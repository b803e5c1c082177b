package com.norbemex.wisdom.teaching.message.handler;

import com.norbemex.wisdom.teaching.message.response.EquityUseSubmitResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 使用权益的Handler.
 */
public class EquityUseSubmitHandler extends DefaultHandler{

    private String tagName;
    
    private EquityUseSubmitResponse response = null;
    
    public EquityUseSubmitResponse getEquityUseSubmitResponse(){
        return response;
    }
    
    public void startElement(String uri, String localName, String tagName, Attributes attributes) throws SAXException {
        this.tagName = localName;
        if (this.tagName.equals("infobus")){
            response = new EquityUseSubmitResponse();
        }
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
        if (tagName != null) {
            String data = new String(ch, start, length);
            if (tagName.equals("error_code")){
                response.setErrorCode(response.getErrorCode() + data);
            }else if (tagName.equals("error_string")){
                response.setErrorString(response.getErrorString() + data);
            }else if (tagName.equals("yc_redirect_request_to")){
                response.setRedirectUrl(response.getRedirectUrl() + data);
            }else if (tagName.startsWith("pop_message")){
                response.setPopMsg(response.getPopMsg() + data);
            }
        }
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        tagName = null;
    }
}
