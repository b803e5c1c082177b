/*
 * Carries no body fields; the constructor only tags the request with the ShakeOver transaction
 * code to end a shake session.
 */
package com.norbemex.wisdom.teaching.message.request;

import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;

/**
 * 结束摇一摇
 * 
 */
public class ShakeOverRequest extends BaseRequest
{
	
	/**
	 * 构造器.
	 */
	public ShakeOverRequest()
	{
		setTransCode(NorbemexEnumUtil.TransCode.ShakeOver.toString());
	}
}
