/*
 * Carries no body fields of its own; the constructor only tags the request with the transaction
 * code for fetching account information.
 */
package com.norbemex.wisdom.teaching.message.request;

import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;

/**
 * 获取用户帐户信息.
 * 
 */
public class UserAccountInfoGetRequest extends BaseRequest
{
	/**
	 * 构造器.
	 */
	public UserAccountInfoGetRequest()
	{
		setTransCode(NorbemexEnumUtil.TransCode.UserAccountInfoGet.toString());
	}
}
