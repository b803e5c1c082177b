/* Stand-in for the WeChat SDK (com.tencent.mm.sdk), written for this project. */
package com.tencent.mm.sdk.modelmsg;

/**
 * 发送消息到微信.
 */
public class SendMessageToWX {

	/** 发送请求. */
	public static class Req {

		/** 会话. */
		public static final int WXSceneSession = 0;

		/** 朋友圈. */
		public static final int WXSceneTimeline = 1;

		/** 请求的唯一标识. */
		public String transaction;

		/** 接收者的 openId. */
		public String openId;

		/** 消息. */
		public WXMediaMessage message;

		/** 发送场景. */
		public int scene;
	}
}
