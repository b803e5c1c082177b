/*
 * Carries a phone number, a verification code and a new-terminal flag for a code-based login,
 * tagged with the verification login transaction code. Callers fill the public fields directly or
 * through the setters, then getExtraXMLString turns them into three XML elements in a fixed order.
 */
package com.norbemex.wisdom.teaching.message.request;

import android.content.Context;

import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;

/**
 * 移动端登录接口.
 * 
 */
public class MobileLoginRequest extends BaseRequest
{
	/**机主移动电话号码. */
	public String user_msisdn;
	
	/**校验码. */
	public String verification_code;
	
	/**是否为新终端. */
	public String is_new_terminal;
	
	/**
	 * 构造器.
	 */
	public MobileLoginRequest()
	{
		setTransCode(NorbemexEnumUtil.TransCode.VerificLogin.toString());
	}
	
	/**
	 * 获取机主电话号码.
	 * 
	 * @return 机主电话号码
	 */
	public String getMsisdn() {
		return user_msisdn;
	}
	
	/**
	 * 设置机主电话号码.
	 * 
	 * @param value 机主电话号码
	 */
	public void setMsisdn(String value) {
		user_msisdn = value;
	}
	
	/**
	 * 获取验证码.
	 * 
	 * @return 验证码
	 */
	public String getVerification_code() {
		return verification_code;
	}
	
	/**
	 * 设置验证码.
	 * 
	 * @param value 验证码
	 */
	public void setVerification_code(String value) {
		verification_code = value;
	}
	
	/**
	 * 获取是否为新终端.
	 * 
	 * @return 是否为新终端
	 */
	public String getIs_new_terminal() {
		return is_new_terminal;
	}
	
	/**
	 * 设置是否为新终端.
	 * 
	 * @param value 是否为新终端
	 */
	public void setIs_new_terminal(String value) {
		is_new_terminal = value;
	}
	
	@Override
	public String getExtraXMLString(Context context)
	{
		String sXML = "";
		
		// Each < and > is replaced by its entity, so a value "a<b" is written as "a&lt;b".
		// user_msisdn and verification_code must be non-null by this point, because replace is
		// called on them.
		sXML += "    <user_msisdn>" + user_msisdn.replace("<", "&lt;").replace(">", "&gt;") + "</user_msisdn>\n";
		sXML += "    <verification_code>" + verification_code.replace("<", "&lt;").replace(">", "&gt;") + "</verification_code>\n";
		// Unlike the two values above, the flag is written exactly as given, so the caller
		// supplies its text form.
		sXML += "    <is_new_terminal>" + is_new_terminal + "</is_new_terminal>\n";
		
		return sXML;
	}

}
