/*
 * Submits fill-in answers for a text exam: an exam uid and a result string, both reset to empty in
 * the constructor. getExtraXMLString emits the uid first, then the answers as
 * upload_receipt_fillin.
 */
package com.norbemex.wisdom.teaching.message.request;

import android.content.Context;

import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;

/*
 * 文字考试-提交填空题结果接口
 * 
 */
public class TrainExamSumitFillinRequest extends BaseRequest
{
	/** 考试 UID. */
	private String examUid;
	
	/** 考试结果. */
	private String uploadReceiptFill;
	
	/**
	 * 构造器.
	 */
	public TrainExamSumitFillinRequest()
	{
		super();
		super.setTransCode(NorbemexEnumUtil.TransCode.TxtExamSubmitFillin.toString());
		// Both fields start empty, so a request built without calling the setters still yields two
		// empty elements rather than the text null.
		examUid = "";
		uploadReceiptFill = "";
	}
	
    /**
     * 得到考试ID.
     * 
     * @return 考试ID
     */
    public String getExamUid()
    {
        return examUid;
    }

    /**
     * 设置考试ID.
     * 
     * @param value 考试ID
     */
    public void setExamUid(String value)
    {
    	examUid = value;
    }
    
    /**
     * 获取考试答案.
     * 
     * @return 考试答案
     */
    public String getUploadReceiptFilling()
    {
        return uploadReceiptFill;
    }

    /**
     * 设置考试答案.
     * 
     * @param value 考试答案
     */
    public void setUploadReceiptFilling(String value)
    {
    	uploadReceiptFill = value;
    }
	
    @Override
    public String getExtraXMLString(Context context)
    {
		String sXML = "";
		
		sXML += "    <exam_uid>" + examUid + "</exam_uid>\n";
		// The answer text is inserted verbatim, so its format is whatever the caller passed to
		// setUploadReceiptFilling.
		sXML += "    <upload_receipt_fillin>" + uploadReceiptFill + "</upload_receipt_fillin>\n";
		
		return sXML;
    }

}
