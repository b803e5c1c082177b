/*
 * Parses an infobus XML reply into a UserAccountInfoGetResponse as a SAX handler. Most fields are
 * set from text chunks in characters. The two counts, current_yp and current_diamond, are instead
 * gathered in a shared buffer and turned into integers in endElement, once the element's full text
 * is known.
 */
package com.norbemex.wisdom.teaching.message.handler;

import com.norbemex.wisdom.teaching.message.response.UserAccountInfoGetResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UserAccountInfoGetHandler extends DefaultHandler{

    private String tagName;

    /**
     * Buffer for the text of a current_yp or current_diamond element. It is cleared at each start
     * and end tag, so it only ever holds one element's text.
     */
    private StringBuilder number = new StringBuilder();
    
    private UserAccountInfoGetResponse response = null;
    
    public UserAccountInfoGetResponse getUserAccountInfoGetResponse(){
        return response;
    }
    
    public void startElement(String uri, String localName, String tagName, Attributes attributes) throws SAXException {
        this.tagName = localName;
        // Emptying the buffer here keeps text from an earlier element out of the number parsed for
        // this one.
        number.setLength(0);
        if (this.tagName.equals("infobus")){
            response = new UserAccountInfoGetResponse();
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
            }else if (tagName.equals("current_yp")){
                // The count is buffered rather than parsed at once, because a split chunk such as
                // "1" followed by "2" must be read as 12.
                number.append(data);
            }else if (tagName.equals("current_valid_yp")){
                response.setCurrentValidYP(data);
            }else if (tagName.equals("current_diamond")){
                number.append(data);
            }else if (tagName.equals("current_valid_diamond")){
                response.setCurrentDiaValidYP(data);
            }else if (tagName.equals("is_show_diamond")) {
                response.setYp_type(data);
            }
        }
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Surrounding whitespace is trimmed, so " 42 " gives 42, and an empty element sets
        // nothing. Text that is not an integer makes Integer.valueOf throw NumberFormatException,
        // which propagates out of endElement.
        String value = number.toString().trim();
        if (value.length() > 0) {
            if ("current_yp".equals(localName)) {
                response.setCurrentYP(Integer.valueOf(value));
            } else if ("current_diamond".equals(localName)) {
                response.setCurrentDiamond(Integer.valueOf(value));
            }
        }
        number.setLength(0);
        tagName = null;
    }
}
