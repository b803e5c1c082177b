/*
 * Builds a TemplateDataCsvResponse from an infobus XML reply as a SAX handler. startElement
 * records the current element's local name and creates a new response at each infobus start,
 * characters routes text chunks into response fields by that name, and endElement closes the
 * element and clears the name. Each exact template_data_csv element becomes its own list entry:
 * its text is buffered across chunks and added when it ends. Read the result through
 * WeiKeRSubjecResponse after parsing; it stays null if no infobus element was seen.
 */
package com.norbemex.wisdom.teaching.message.handler;

import com.norbemex.wisdom.teaching.message.response.TemplateDataCsvResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TemplateDataMoreCsvHandler extends DefaultHandler{

    private String tagName;
    
    private TemplateDataCsvResponse response = null;
    
    /**
     * Holds the text of the current pop_message element. It is emptied at every element end, so
     * each later pop_message element replaces the stored message instead of extending it.
     */
    private final StringBuilder popMsg = new StringBuilder();
    
    /**
     * Text of the open template_data_csv element. It is null between elements, so an element that
     * delivers no characters adds no list entry.
     */
    private StringBuilder templateDataCsv = null;
    
    public TemplateDataCsvResponse WeiKeRSubjecResponse(){
        return response;
    }
    
    public void startElement(String uri, String localName, String tagName, Attributes attributes) throws SAXException {
        // Matching uses the local name, not the qualified name passed in the parameter called
        // tagName.
        this.tagName = localName;
        if (this.tagName.equals("infobus")){
            response = new TemplateDataCsvResponse();
        }
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
        // tagName is null after any end tag, so whitespace between sibling elements is skipped.
        // The matched branches use response, which exists only after an infobus start.
        if (tagName != null) {
            String data = new String(ch, start, length);
            if (tagName.equals("error_code")){
                // One element's text may come in several characters calls, so each field is
                // extended with its current value rather than overwritten.
                response.setErrorCode(response.getErrorCode() + data);
            }else if (tagName.equals("error_string")){
                response.setErrorString(response.getErrorString() + data);
            }else if (tagName.equals("general_csv")){
                response.setGeneralCsv(response.getGeneralCsv() + data);
            }else if (tagName.equals("template_attr_csv")){
                response.setTemplateAttrCsv(response.getTemplateAttrCsv() + data);
            }else if (tagName.contains("template_data_csv")){
                // Only the exact "template_data_csv" tag adds a list entry, once per element in
                // endElement. Other names containing this text, apart from the numbered 1 and 2,
                // are dropped.
                if (tagName.equals("template_data_csv")) {
                    if (templateDataCsv == null) {
                        templateDataCsv = new StringBuilder();
                    }
                    templateDataCsv.append(data);
                } else if (tagName.equals("template_data_csv2")) {
                    response.setTemplateDataCsv2(response.getTemplateDataCsv2() + data);
                } else if (tagName.equals("template_data_csv1")) {
                    response.setTemplateDataCsv1(response.getTemplateDataCsv1() + data);
                }
                
            }else if (tagName.startsWith("pop_message")){
                // pop_message chunks are gathered so that split text is kept whole.
                popMsg.append(data);
                response.setPopMsg(popMsg.toString());
            }
        }
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Runs at every end tag, but the buffer is non-null only after template_data_csv text. For
        // example, two such elements holding "a,b" and "c" add the entries "a,b" and then "c".
        if (templateDataCsv != null) {
            response.addTemplateDataCsv(templateDataCsv.toString());
            templateDataCsv = null;
        }
        tagName = null;
        popMsg.setLength(0);
    }
}
