/*
 * Requests the paper for one text exam. The exam uid set through setExamUid is the only body value
 * and is sent as an exam_uid element.
 */
package com.norbemex.wisdom.teaching.message.request;

import android.content.Context;

import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;

/*
 * 文字考试下载试卷接口
 * 
 */
public class TrainExamDownloadPaperRequest extends BaseRequest
{
	/** 考试 UID. */
	private String examUid;
	
	/**
	 * 构造器.
	 */
	public TrainExamDownloadPaperRequest()
	{
		super();
		super.setTransCode(NorbemexEnumUtil.TransCode.TxtExamDownloadPaper.toString());
		// Starting from an empty string rather than null means an unset uid is written as
		// "<exam_uid></exam_uid>" instead of containing the text null.
		examUid = "";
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
	
    @Override
    public String getExtraXMLString(Context context)
    {
		String sXML = "";
		
		sXML += "    <exam_uid>" + examUid + "</exam_uid>\n";
		
		return sXML;
    }

}
