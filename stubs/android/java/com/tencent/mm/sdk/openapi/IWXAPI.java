/* Stand-in for the WeChat SDK (com.tencent.mm.sdk), written for this project: no share leaves the machine. */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * 微信接口.
 */
public interface IWXAPI {

	/** 注册应用. */
	boolean registerApp(String appId);

	/** 微信客户端是否已安装. */
	boolean isWXAppInstalled();

	/** 发送请求. */
	boolean sendReq(SendMessageToWX.Req req);
}
