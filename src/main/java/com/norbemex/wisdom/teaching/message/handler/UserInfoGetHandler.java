/*
 * Turns an infobus XML reply into a UserInfoGetResponse for user profile data during a SAX parse.
 * startElement remembers the element's local name and creates the response when infobus opens.
 * characters then appends each text chunk to the profile, school, department or contact field
 * matching that name. endElement resets the name, so whitespace and text outside matched elements
 * never reach the response.
 */
package com.norbemex.wisdom.teaching.message.handler;

import com.norbemex.wisdom.teaching.message.response.UserInfoGetResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UserInfoGetHandler extends DefaultHandler{

    private String tagName;
    
    private UserInfoGetResponse response = null;
    
    /**
     * Returns null if the parsed document had no infobus element. A second infobus element would
     * replace the earlier response.
     */
    public UserInfoGetResponse getUserInfoGetResponse(){
        return response;
    }
    
    public void startElement(String uri, String localName, String tagName, Attributes attributes) throws SAXException {
        this.tagName = localName;
        if (this.tagName.equals("infobus")){
            response = new UserInfoGetResponse();
        }
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
        if (tagName != null) {
            // The text is appended to the field's current value because one value, such as a long
            // URL, may arrive in several characters calls.
            String data = new String(ch, start, length);
            if (tagName.equals("error_code")){
                response.setErrorCode(response.getErrorCode() + data);
            }else if (tagName.equals("error_string")){
                response.setErrorString(response.getErrorString() + data);
            }else if (tagName.equals("yc_redirect_request_to")){
                response.setRedirectUrl(response.getRedirectUrl() + data);
            }else if (tagName.equals("user_name")){
                response.setUserName(response.getUserName() + data);
            }else if (tagName.equals("user_account_uid")){
                response.setUserAccountUid(response.getUserAccountUid() + data);
            }else if (tagName.equals("photo_icon_url")){
                response.setUserHeadIconUrl(response.getUserHeadIconUrl() + data);
            }else if (tagName.equals("photo_raw_url")){
                response.setUserHeadRawUrl(response.getUserHeadRawUrl() + data);
            }else if (tagName.equals("school_id")){
                response.setSchoolId(response.getSchoolId() + data);
            }else if (tagName.equals("school_name")){
                response.setSchoolName(response.getSchoolName() + data);
            }else if (tagName.equals("dept_id")){
                response.setDeptId(response.getDeptId() + data);
            }else if (tagName.equals("dept_name")){
                response.setDeptName(response.getDeptName() + data);
            }else if (tagName.equals("user_contact_phone")){
                response.setUserContactPhone(response.getUserContactPhone() + data);
            }
        }
    }

    /**
     * Clearing the name here means text after a nested child's end tag is not added to the
     * parent's field.
     */
    public void endElement(String uri, String localName, String qName) throws SAXException {
        tagName = null;
    }
}
