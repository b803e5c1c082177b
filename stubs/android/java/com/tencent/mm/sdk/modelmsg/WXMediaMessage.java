/* Stand-in for the WeChat SDK (com.tencent.mm.sdk), written for this project. */
package com.tencent.mm.sdk.modelmsg;

/**
 * 微信消息.
 */
public class WXMediaMessage {

	/** 标题. */
	public String title;

	/** 描述. */
	public String description;

	/** 缩略图. */
	public byte[] thumbData;

	/** 消息对象. */
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	/** 消息对象的共同类型. */
	public interface IMediaObject {
	}
}
