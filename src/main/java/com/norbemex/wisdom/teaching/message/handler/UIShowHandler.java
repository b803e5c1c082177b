/*
 * Converts an infobus XML reply into a UIShowResponse as a SAX handler. startElement keeps the
 * element's local name and starts a new response at infobus, and characters appends each text
 * chunk to the field chosen by that name. Text of every element whose name starts with
 * template_data_csv is buffered, and endElement adds it to the response as one list entry before
 * clearing the current name.
 */
package com.norbemex.wisdom.teaching.message.handler;

import com.norbemex.wisdom.teaching.message.response.UIShowResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UIShowHandler extends DefaultHandler{

    private String tagName;
    
    private UIShowResponse response = null;
    
    /**
     * Collects one template_data_csv-prefixed element's text across chunks. It is null when no
     * such element is open.
     */
    private StringBuilder templateDataCsv = null;
    
    public UIShowResponse getUIShowResponse(){
        return response;
    }
    
    public void startElement(String uri, String localName, String tagName, Attributes attributes) throws SAXException {
        this.tagName = localName;
        if (this.tagName.equals("infobus")){
            response = new UIShowResponse();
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
            }else if (tagName.equals("general_csv")){
                response.setGeneralCsv(response.getGeneralCsv() + data);
            }else if (tagName.equals("template_attr_csv")){
                response.setTemplateAttrCsv(response.getTemplateAttrCsv() + data);
            }else if (tagName.startsWith("template_data_csv")){
                if (templateDataCsv == null) {
                    templateDataCsv = new StringBuilder();
                }
                templateDataCsv.append(data);
            }else if (tagName.startsWith("pop_message")){
                response.setPopMsg(response.getPopMsg() + data);
            }
        }
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        // The buffer is flushed at the next end tag. Elements named template_data_csv holding "x"
        // and then "y" therefore give two entries, not one joined string.
        if (templateDataCsv != null) {
            response.addTemplateDataCsv(templateDataCsv.toString());
            templateDataCsv = null;
        }
        tagName = null;
    }
}
