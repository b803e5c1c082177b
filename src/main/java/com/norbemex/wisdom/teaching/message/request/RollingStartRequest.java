/*
 * Carries no body fields of its own; the constructor only tags the request with the RollingStart
 * transaction code.
 */
package com.norbemex.wisdom.teaching.message.request;

import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;

/**
 * RollingStart请求信息.
 * 
 */
public class RollingStartRequest extends BaseRequest
{
	
	/**
	 * 构造器.
	 */
	public RollingStartRequest()
	{
		setTransCode(NorbemexEnumUtil.TransCode.RollingStart.toString());
	}
}
