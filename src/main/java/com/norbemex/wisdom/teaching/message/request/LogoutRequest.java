/*
 * Carries no body fields of its own; the constructor only tags the request with the user logout
 * transaction code.
 */
package com.norbemex.wisdom.teaching.message.request;

import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;

/**
 * 登出请求信息.
 * 
 */
public class LogoutRequest extends BaseRequest
{
	/**
	 * 构造器.
	 */
	public LogoutRequest()
	{
		setTransCode(NorbemexEnumUtil.TransCode.UserLogout.toString());
	}
}
