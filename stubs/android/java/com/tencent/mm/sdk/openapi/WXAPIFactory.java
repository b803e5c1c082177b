/* Stand-in for the WeChat SDK (com.tencent.mm.sdk), written for this project: no share leaves the machine. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * 创建微信接口: 报告客户端已安装, 接受并保存最近一次请求.
 */
public class WXAPIFactory {

	/** 最近一次交给 sendReq 的请求. */
	public static SendMessageToWX.Req lastReq;

	/** 创建微信接口. */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				// Always true, unlike WeChat's SDK, which checks installation.
				return true;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				lastReq = req;
				return true;
			}
		};
	}
}
