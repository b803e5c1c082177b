/* Stand-in for the WeChat SDK (com.tencent.mm.sdk), written for this project. */
package com.tencent.mm.sdk.modelmsg;

/**
 * 文字消息对象.
 */
public class WXTextObject implements WXMediaMessage.IMediaObject {

	/** 文字. */
	public String text;
}
