/*
 * Holds one access point's id, APN, name and type as strings; each starts empty, so a fresh
 * instance returns "" rather than null from getId and getApn.
 */
package com.norbemex.wisdom.teaching.message.info;

/**
 * APN接入点信息.
 */
public class ApnInfo {
	/**接入点ID*/
	private String id = "";
	/**接入点*/
	private String apn = "";
	/**名称*/
	private String name = "";
	/**类型*/
	private String type = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getApn() {
		return apn;
	}

	public void setApn(String apn) {
		this.apn = apn;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}
}
