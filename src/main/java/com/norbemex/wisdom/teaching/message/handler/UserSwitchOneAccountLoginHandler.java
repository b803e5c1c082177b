/*
 * Fills a UserSwitchOneAccountLoginResponse from an infobus XML reply during a SAX parse.
 * startElement records the local name and creates a new response at infobus. characters appends
 * text chunks to the field for that name, which covers profile, school and department data plus
 * the login result message, announcement and terminal address. endElement clears the name so only
 * text directly inside a matched element is stored.
 */
package com.norbemex.wisdom.teaching.message.handler;

import com.norbemex.wisdom.teaching.message.response.UserSwitchOneAccountLoginResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UserSwitchOneAccountLoginHandler  extends DefaultHandler{

    private String tagName;
    
    private UserSwitchOneAccountLoginResponse response = null;
    
    /**
     * Returns the response built by the last infobus element, or null if none was parsed.
     */
    public UserSwitchOneAccountLoginResponse getUserSwitchTeacherClassCourseResponse(){
        return response;
    }
    
    public void startElement(String uri, String localName, String tagName, Attributes attributes) throws SAXException {
        this.tagName = localName;
        if (this.tagName.equals("infobus")){
            response = new UserSwitchOneAccountLoginResponse();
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
            }else if (tagName.equals("login_result_msg")) {
                // The login_result_msg text is stored through setResult. Like the other fields it
                // grows across chunks, so a message split into "Log" and "ged in" is kept whole.
                response.setResult(response.getResult() + data);
            }else if (tagName.equals("new_announcement")) {
                response.setAnnouncement(response.getAnnouncement() + data);
            }else if (tagName.equals("new_terminal_mac")) {
                response.setTerminalMac(response.getTerminalMac() + data);
            }
        }
    }

    /**
     * Because only the name is reset, a second element with the same name appends its text to the
     * first one's value instead of replacing it.
     */
    public void endElement(String uri, String localName, String qName) throws SAXException {
        tagName = null;
    }
}
