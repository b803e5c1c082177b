/* Stand-in for the Getui push SDK (com.igexin.sdk), written for this project. */
package com.igexin.sdk;

/**
 * 推送标签.
 */
public class Tag {

	/** 标签名. */
	private String name;

	/** 获取标签名. */
	public String getName() {
		return name;
	}

	/** 设置标签名. */
	public void setName(String name) {
		this.name = name;
	}
}
