/*
 * Reads an infobus XML reply into a UserInfoSetResponse through SAX callbacks. Only the error
 * code, error string and redirect target are taken, and each collects the text of its element
 * across chunks. endElement clears the current name so other text is skipped.
 */
package com.norbemex.wisdom.teaching.message.handler;

import com.norbemex.wisdom.teaching.message.response.UserInfoSetResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UserInfoSetHandler extends DefaultHandler{

    private String tagName;
    
    private UserInfoSetResponse response = null;
    
    public UserInfoSetResponse getUserInfoSetResponse(){
        return response;
    }
    
    public void startElement(String uri, String localName, String tagName, Attributes attributes) throws SAXException {
        this.tagName = localName;
        if (this.tagName.equals("infobus")){
            response = new UserInfoSetResponse();
        }
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
        if (tagName != null) {
            String data = new String(ch, start, length);
            if (tagName.equals("error_code")){
                // Assumes response was created by an earlier infobus start; before that it is
                // null.
                response.setErrorCode(response.getErrorCode() + data);
            }else if (tagName.equals("error_string")){
                response.setErrorString(response.getErrorString() + data);
            }else if (tagName.equals("yc_redirect_request_to")){
                response.setRedirectUrl(response.getRedirectUrl() + data);
            }
        }
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        tagName = null;
    }
}
