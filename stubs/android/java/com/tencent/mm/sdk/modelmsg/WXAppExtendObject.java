/* Stand-in for the WeChat SDK (com.tencent.mm.sdk), written for this project. */
package com.tencent.mm.sdk.modelmsg;

/**
 * 应用扩展消息对象.
 */
public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

	/** 应用扩展信息. */
	public String extInfo;
}
