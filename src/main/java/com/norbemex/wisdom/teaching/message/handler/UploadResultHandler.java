/*
 * Reads an infobus XML reply into an UploadResultResponse through SAX callbacks. startElement
 * records the local name and creates the response at infobus, characters copies text into the
 * matching field, and endElement clears the name so only text directly inside a matched element is
 * used.
 */
package com.norbemex.wisdom.teaching.message.handler;

import com.norbemex.wisdom.teaching.message.response.UploadResultResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UploadResultHandler extends DefaultHandler{

    private String tagName;
    
    private UploadResultResponse response = null;
    
    public UploadResultResponse getUploadResultResponse(){
        return response;
    }
    
    public void startElement(String uri, String localName, String tagName, Attributes attributes) throws SAXException {
        this.tagName = localName;
        if (this.tagName.equals("infobus")){
            response = new UploadResultResponse();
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
            }else if (tagName.equals("receipt.receipt")){
                // The receipt is set rather than appended. If the parser splits this text over
                // several characters calls, the stored value is the last chunk.
                response.setUploadReceipt(data);
            }else if (tagName.startsWith("pop_message")){
                response.setPopMsg(response.getPopMsg() + data);
            }
        }
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        tagName = null;
    }
}
