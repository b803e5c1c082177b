/* Stand-in for the Getui push SDK (com.igexin.sdk), written for this project. */
package com.igexin.sdk.message;

import java.io.Serializable;

/**
 * 命令回执.
 */
public class GTCmdMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 命令: 10009 设置标签, 10006 上行回执. */
	private int action;

	/** 应用标识 (本替身为包名). */
	private String appid;

	/** 客户端ID. */
	private String clientId;

	public GTCmdMessage(int action, String appid, String clientId) {
		this.action = action;
		this.appid = appid;
		this.clientId = clientId;
	}

	/** 获取命令. */
	public int getAction() {
		return action;
	}

	/** 获取应用标识. */
	public String getAppid() {
		return appid;
	}

	/** 获取客户端ID. */
	public String getClientId() {
		return clientId;
	}
}
