/* Stand-in for the Getui push SDK (com.igexin.sdk), written for this project. */
package com.igexin.sdk.message;

/**
 * 设置标签的回执.
 */
public class SetTagCmdMessage extends GTCmdMessage {

	private static final long serialVersionUID = 1L;

	/** 设置请求的序列号. */
	private String sn;

	/** 结果码, "0" 为成功. */
	private String code;

	public SetTagCmdMessage(String appid, String clientId, String sn, String code) {
		super(10009, appid, clientId);
		this.sn = sn;
		this.code = code;
	}

	/** 获取序列号. */
	public String getSn() {
		return sn;
	}

	/** 获取结果码. */
	public String getCode() {
		return code;
	}
}
