/* Stand-in for the WeChat SDK (com.tencent.mm.sdk), written for this project. */
package com.tencent.mm.sdk.modelmsg;

/**
 * 网页消息对象.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	/** 网页地址. */
	public String webpageUrl;
}
