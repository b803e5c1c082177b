/*
 * Submits the result of a roll call: the roll call uid, a photo value and CSV sign-in data, each
 * an empty string by default. The three public fields can be set directly or through the setters.
 * getExtraXMLString writes them in that fixed order as three elements.
 */
package com.norbemex.wisdom.teaching.message.request;

import android.content.Context;

import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;

/*
 * 提交点名结果接口.
 * 
 */
public class RollCalCsvlSubmitRequest extends BaseRequest
{
	/** 点名UID. */
	public String rollc_uid = "";
	
	/** 点名签到图片. */
	public String receipt_photo = "";
	
	
	/** 点名签到数据. */
	public String receipt_csv = "";
	
	
	/**
	 * 构造器.
	 */
	public RollCalCsvlSubmitRequest()
	{
		setTransCode(NorbemexEnumUtil.TransCode.RollCallSubmit.toString());
	}
	
	/**
	 *获取点名UID.
	 *
	 * @return 点名UID
	 */
	public String getRollcUid()
	{
		return rollc_uid;
	}

	/**
	 * 设置点名UID.
	 * 
	 * @param value 点名UID
	 */
	public void setRollcUid(String value)
	{
		rollc_uid = value;
	}

	/**
	 *获取点名签到图片.
	 *
	 * @return 点名签到图片
	 */
	public String getReceipt_photo()
	{
		return receipt_photo;
	}

	/**
	 * 设置点名签到图片.
	 * 
	 * @param value 点名签到图片
	 */
	public void setReceipt_photo(String value)
	{
		receipt_photo = value;
	}

	/**
	 *获取点名签到数据.
	 *
	 * @return 点名签到数据
	 */
	public String getReceipt_csv()
	{
		return receipt_csv;
	}

	/**
	 * 设置点名签到数据.
	 * 
	 * @param value 点名签到数据
	 */
	public void setReceipt_csv(String value)
	{
		receipt_csv = value;
	}
	
	@Override
	public String getExtraXMLString(Context context)
	{
		String sXML = "";
		sXML += "    <rollc_uid>" + rollc_uid + "</rollc_uid>\n";
		
		// Photo and CSV text go in as given, under element names that carry an upload_ prefix the
		// field names lack.
		sXML += "    <upload_receipt_photo>" + receipt_photo + "</upload_receipt_photo>\n";
		
		sXML += "    <upload_receipt_csv>" + receipt_csv + "</upload_receipt_csv>\n";
		
		return sXML;
	}

	
}
