package com.norbemex.wisdom.teaching.message.handler;

import com.norbemex.wisdom.teaching.score.respone.TongzhiAddResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 发布讲解通知或新闻的Handler.
 */
public class TongzhiAddHandler extends DefaultHandler{

    private String tagName;
    
    private TongzhiAddResponse response = null;
    
    public TongzhiAddResponse getTongzhiAddResponse(){
        return response;
    }
    
    public void startElement(String uri, String localName, String tagName, Attributes attributes) throws SAXException {
        this.tagName = localName;
        if (this.tagName.equals("infobus")){
            response = new TongzhiAddResponse();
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
            }else if (tagName.equals("notify_uid")){
                response.setNotify_uid(response.getNotify_uid() + data);
            }else if (tagName.equals("news_uid")){
                response.setNews_uid(response.getNews_uid() + data);
            }else if (tagName.startsWith("pop_message")){
                response.setPopMsg(response.getPopMsg() + data);
            }
        }
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        tagName = null;
    }
}
