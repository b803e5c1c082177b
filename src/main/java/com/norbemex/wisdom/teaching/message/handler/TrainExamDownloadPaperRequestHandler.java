/*
 * Fills a TrainExamDownloadPaperResponse from an infobus XML reply during a SAX parse.
 * startElement stores the local name and creates the response at infobus. characters appends each
 * text chunk to the field chosen by that name, and endElement clears the name so text outside a
 * matched element is ignored. getResponse returns null until an infobus element has started.
 */
package com.norbemex.wisdom.teaching.message.handler;

import com.norbemex.wisdom.teaching.message.response.TrainExamDownloadPaperResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TrainExamDownloadPaperRequestHandler extends DefaultHandler{
    
    private String tagName;
    
    private TrainExamDownloadPaperResponse response = null;
    
    public TrainExamDownloadPaperResponse getResponse(){
        return response;
    }
    
    public void startElement(String uri, String localName, String tagName, Attributes attributes) throws SAXException {
        this.tagName = localName;
        if (this.tagName.equals("infobus")){
            response = new TrainExamDownloadPaperResponse();
        }
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
        // Every branch below writes to response, so a matched element before any infobus start has
        // no response to fill.
        if (tagName != null) {
            String data = new String(ch, start, length);
            if (tagName.equals("error_code")){
                response.setErrorCode(response.getErrorCode() + data);
            }else if (tagName.equals("error_string")){
                response.setErrorString(response.getErrorString() + data);
            }else if (tagName.equals("yc_redirect_request_to")){
                response.setRedirectUrl(response.getRedirectUrl() + data);
            }else if (tagName.equals("paper_csv_url")){
                response.setPaperCsvUrl(response.getPaperCsvUrl() + data);
            }else if (tagName.startsWith("pop_message")){
                // This is a prefix match, so any element whose name begins with pop_message adds
                // to the same message. Text from several such elements is joined in document
                // order.
                response.setPopMsg(response.getPopMsg() + data);
            }
        }
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        tagName = null;
    }
}
