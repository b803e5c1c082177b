/*
 * Builds the GetMobileVerific request, whose only added element is msisdn.
 */
package com.norbemex.wisdom.teaching.message.request;

import android.content.Context;

import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;

public class GetVerificRequest extends BaseRequest
{
    /**
     * Public with no default, so a number left unset is written as the text null.
     */
    public String msisdn;


    public GetVerificRequest()
    {
        setTransCode(NorbemexEnumUtil.TransCode.GetMobileVerific.toString());
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public String getExtraXMLString(Context context)
    {
        String sXML = "";

        sXML += "    <msisdn>" + msisdn + "</msisdn>\n";

        return sXML;
    }

}
