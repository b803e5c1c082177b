/*
 * Builds the ExchangeWaitProductStart request by appending a record id and a product id to the
 * BaseRequest envelope. The same record_id element also appears in
 * ExchangeWaitProductSubmitRequest, next to a verify_code.
 */
package com.norbemex.wisdom.teaching.message.request;

import android.content.Context;

import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;

public class ExchangeWaitProductStartRequest extends BaseRequest
{
    private String recordId = "";
    private String productId = "";

    public ExchangeWaitProductStartRequest()
    {
        setTransCode(NorbemexEnumUtil.TransCode.ExchangeWaitProductStart.toString());
    }

    public String getRecordId()
    {
        return recordId;
    }

    public void setRecordId(String recordId)
    {
        this.recordId = recordId;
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

        // Both fields default to empty, so an unset one gives an empty element rather than the
        // text null.
        sXML += "    <record_id>" + recordId + "</record_id>\n";
        sXML += "    <product_id>" + productId + "</product_id>\n";

        return sXML;
    }

}
