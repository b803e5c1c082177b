/*
 * Asks for a verification code to be sent. It holds a number and a purpose, both empty strings
 * until set, and getExtraXMLString writes them as msisdn and purpose elements in that order.
 */
package com.norbemex.wisdom.teaching.message.request;

import android.content.Context;

import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;

/**
 * 发送验证码.
 * 
 */
public class SendVerificationCodeRequest extends BaseRequest
{
	/** 号码. */
	private String msisdn = "";
	
	/** 用途. */
	private String purpose = "";
	
	/**
	 * 构造器.
	 */
	public SendVerificationCodeRequest()
	{
		setTransCode(NorbemexEnumUtil.TransCode.SendVerificationCode.toString());
	}
	
	/**
	 * 获取号码.
	 * 
	 * @return 号码
	 */
	public String getMsisdn()
	{
		return msisdn;
	}

	/**
	 * 设置号码.
	 * 
	 * @param value 号码
	 */
	public void setMsisdn(String value)
	{
		msisdn = value;
	}
	
	/**
	 * 获取用途.
	 * 
	 * @return 用途
	 */
	public String getPurpose()
	{
		return purpose;
	}

	/**
	 * 设置用途.
	 * 
	 * @param value 用途
	 */
	public void setPurpose(String value)
	{
		purpose = value;
	}
	
	@Override
	public String getExtraXMLString(Context context)
	{
		String sXML = "";
		
		// Both values go in unescaped. If either is left unset it still appears, as an empty
		// element such as "<purpose></purpose>".
		sXML += "    <msisdn>" + msisdn + "</msisdn>\n";
		sXML += "    <purpose>" + purpose + "</purpose>\n";
		
		return sXML;
	}
}
