/*
 * Builds a UserSwitchTeacherClassCourseResponse from an infobus XML reply as a SAX handler.
 * startElement stores the element's local name and creates the response when infobus starts.
 * characters appends every text chunk to the field named by that element, which covers the error
 * fields, user and school profile, asaf_token and the teaching course id and name. endElement
 * clears the name, so text between elements is dropped.
 */
package com.norbemex.wisdom.teaching.message.handler;

import com.norbemex.wisdom.teaching.message.response.UserSwitchTeacherClassCourseResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UserSwitchTeacherClassCourseHandler  extends DefaultHandler{

    private String tagName;
    
    private UserSwitchTeacherClassCourseResponse response = null;
    
    /**
     * The response is null until an infobus element starts, and each new infobus element replaces
     * the previous response.
     */
    public UserSwitchTeacherClassCourseResponse getUserSwitchTeacherClassCourseResponse(){
        return response;
    }
    
    public void startElement(String uri, String localName, String tagName, Attributes attributes) throws SAXException {
        this.tagName = localName;
        if (this.tagName.equals("infobus")){
            response = new UserSwitchTeacherClassCourseResponse();
        }
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
        if (tagName != null) {
            // Each chunk becomes a new String, and the field is extended with it rather than set.
            // An element's value therefore survives being delivered in pieces, and repeated
            // elements of the same name are joined.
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
            }else if (tagName.equals("asaf_token")){
                // asaf_token is matched by exact name, so a name that only starts with it is
                // ignored.
                response.setAsafToken(response.getAsafToken() + data);
            }else if (tagName.equals("teach_course_id")){
                response.setTeachCourseId(response.getTeachCourseId() + data);
            }else if (tagName.equals("teach_course_name")){
                response.setTeachCourseName(response.getTeachCourseName() + data);
            }
        }
    }

    /**
     * Clearing the name makes characters ignore everything until the next start tag, including
     * whitespace before the closing infobus tag.
     */
    public void endElement(String uri, String localName, String qName) throws SAXException {
        tagName = null;
    }
}
