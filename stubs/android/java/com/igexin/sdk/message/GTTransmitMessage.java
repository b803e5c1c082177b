/* Stand-in for the Getui push SDK (com.igexin.sdk), written for this project. */
package com.igexin.sdk.message;

import java.io.Serializable;

/**
 * 透传消息.
 */
public class GTTransmitMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 应用标识 (本替身为包名). */
	private String appid;

	/** 任务ID. */
	private String taskId;

	/** 消息ID. */
	private String messageId;

	/** 消息内容. */
	private byte[] payload;

	/** 包名. */
	private String pkgName;

	/** 客户端ID. */
	private String clientId;

	public GTTransmitMessage(String appid, String taskId, String messageId, byte[] payload, String pkgName,
			String clientId) {
		this.appid = appid;
		this.taskId = taskId;
		this.messageId = messageId;
		this.payload = payload;
		this.pkgName = pkgName;
		this.clientId = clientId;
	}

	/** 获取应用标识. */
	public String getAppid() {
		return appid;
	}

	/** 获取任务ID. */
	public String getTaskId() {
		return taskId;
	}

	/** 获取消息ID. */
	public String getMessageId() {
		return messageId;
	}

	/** 获取消息内容. */
	public byte[] getPayload() {
		return payload;
	}

	/** 获取包名. */
	public String getPkgName() {
		return pkgName;
	}

	/** 获取客户端ID. */
	public String getClientId() {
		return clientId;
	}
}
