/*
 * Names the account to switch to, under the one-account login transaction code. The public
 * user_account field, empty by default, is the only value sent, as a user_account element.
 */
package com.norbemex.wisdom.teaching.message.request;

import android.content.Context;

import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;

public class SwitchOneAccountLoginRequest extends BaseRequest
{
	public String user_account = "";

	/**
	 * 构造器.
	 */
	public SwitchOneAccountLoginRequest()
	{
		setTransCode(NorbemexEnumUtil.TransCode.UserSwitchOneAccountLogin
				.toString());
	}

	/**
	 * 获得帐户.
	 * 
	 * @return 帐户
	 */
	public String getUser_account()
	{
		return user_account;
	}

	/**
	 * 设置帐户.
	 * 
	 * @param value
	 *            帐户
	 */
	public void setUser_account(String value)
	{
		user_account = value;
	}

	/**
	 * 获取扩展部分的XML字符串.
	 * 
	 * @return 扩展部分
	 */
	@Override
	public String getExtraXMLString(Context context)
	{
		String sXML = "";

		// Written as given. With no account set, the result is "
		// <user_account></user_account>\n".
		sXML += "    <user_account>" + user_account + "</user_account>\n";

		return sXML;
	}
}
