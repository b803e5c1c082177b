/*
 * Carries no body fields; the constructor only tags the request with the transaction code for
 * fetching user information.
 */
package com.norbemex.wisdom.teaching.message.request;

import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;

/**
 * 获取用户信息.
 * 
 */
public class UserInfoGetRequest extends BaseRequest
{
	/**
	 * 构造器.
	 */
	public UserInfoGetRequest()
	{
		setTransCode(NorbemexEnumUtil.TransCode.UserInfoGet.toString());
	}
}
