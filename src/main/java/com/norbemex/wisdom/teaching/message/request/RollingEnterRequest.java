/*
 * Carries no body fields of its own; the constructor only tags the request with the RollingEnter
 * transaction code.
 */
package com.norbemex.wisdom.teaching.message.request;

import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;

/**
 * RollingEnter请求信息.
 * 
 */
public class RollingEnterRequest extends BaseRequest
{
	
	/**
	 * 构造器.
	 */
	public RollingEnterRequest()
	{
		setTransCode(NorbemexEnumUtil.TransCode.RollingEnter.toString());
	}
}
