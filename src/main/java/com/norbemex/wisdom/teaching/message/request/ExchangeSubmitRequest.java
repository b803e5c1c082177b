/*
 * Builds the ExchangeYpSubmit request, adding a product id and a phone number to the BaseRequest
 * envelope; both start empty.
 */
package com.norbemex.wisdom.teaching.message.request;

import android.content.Context;

import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;

public class ExchangeSubmitRequest extends BaseRequest
{
    private String productId = "";
    private String msisdnExchange = "";

    public ExchangeSubmitRequest()
    {
        setTransCode(NorbemexEnumUtil.TransCode.ExchangeYpSubmit.toString());
    }

    public String getMsisdnExchange()
    {
        return msisdnExchange;
    }

    public void setMsisdnExchange(String msisdnExchange)
    {
        this.msisdnExchange = msisdnExchange;
    }

    public String getProductId()
    {
        return productId;
    }

    public void setProductId(String productId)
    {
        this.productId = productId;
    }

    public String getExtraXMLString(Context context)
    {
        String sXML = "";

        sXML += "    <product_id>" + productId + "</product_id>\n";
        // msisdnExchange is sent under msisdn_while_exchange, and neither value is escaped here;
        // only the ampersand pass in BaseRequest applies.
        sXML += "    <msisdn_while_exchange>" + msisdnExchange + "</msisdn_while_exchange>\n";

        return sXML;
    }

}
