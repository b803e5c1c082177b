/*
 * Builds the ExchangeWaitProductSubmit request from a record id and a verification code, both
 * appended after the BaseRequest header fields.
 */
package com.norbemex.wisdom.teaching.message.request;

import android.content.Context;

import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;

public class ExchangeWaitProductSubmitRequest extends BaseRequest
{
    private String recordId = "";
    /**
     * Defaults to empty and is sent under verify_code with no trimming or escaping beyond the
     * ampersand pass in BaseRequest.
     */
    private String verificationCode = "";

    public ExchangeWaitProductSubmitRequest()
    {
        setTransCode(NorbemexEnumUtil.TransCode.ExchangeWaitProductSubmit.toString());
    }

    public String getRecordId()
    {
        return recordId;
    }

    public void setRecordId(String recordId)
    {
        this.recordId = recordId;
    }

    public String getVerificationCode()
    {
        return verificationCode;
    }

    public void setVerificationCode(String verificationCode)
    {
        this.verificationCode = verificationCode;
    }

    public String getExtraXMLString(Context context)
    {
        String sXML = "";

        sXML += "    <record_id>" + recordId + "</record_id>\n";
        sXML += "    <verify_code>" + verificationCode + "</verify_code>\n";

        return sXML;
    }

}
