/*
 * Builds the HdictFillInSubmit request, adding one upload receipt element to the BaseRequest
 * envelope.
 */
package com.norbemex.wisdom.teaching.message.request;

import android.content.Context;

import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;

public class HdictExamSumitFillinRequest extends BaseRequest
{
    private String uploadReceiptFill = "";

    public HdictExamSumitFillinRequest()
    {
        setTransCode(NorbemexEnumUtil.TransCode.HdictFillInSubmit.toString());
    }

    public String getUploadReceiptFilling()
    {
        return uploadReceiptFill;
    }

    /**
     * The parameter is named examResult, but the value is stored in uploadReceiptFill and sent as
     * upload_receipt_fillin.
     */
    public void setUploadReceiptFilling(String examResult)
    {
        this.uploadReceiptFill = examResult;
    }


    public String getExtraXMLString(Context context)
    {
        String sXML = "";

        sXML += "    <upload_receipt_fillin>" + uploadReceiptFill + "</upload_receipt_fillin>\n";

        return sXML;
    }

}
