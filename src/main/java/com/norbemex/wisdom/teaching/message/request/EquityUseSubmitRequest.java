/*
 * Builds the EcardConsume request, sending a serial number and a product id after the BaseRequest
 * header fields.
 */
package com.norbemex.wisdom.teaching.message.request;

import android.content.Context;

import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;

public class EquityUseSubmitRequest extends BaseRequest
{
    private String serialNumber = "";
    private String productId = "";

    public EquityUseSubmitRequest()
    {
        setTransCode(NorbemexEnumUtil.TransCode.EcardConsume.toString());
    }

    public String getSerialNumber()
    {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber)
    {
        this.serialNumber = serialNumber;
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

        // serialNumber goes out under the element name ecard_no, so the field name and the tag
        // name differ; both values start empty and are not escaped here.
        sXML += "    <ecard_no>" + serialNumber + "</ecard_no>\n";
        sXML += "    <product_id>" + productId + "</product_id>\n";

        return sXML;
    }

}
