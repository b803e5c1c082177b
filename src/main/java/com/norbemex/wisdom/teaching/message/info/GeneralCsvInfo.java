/*
 * Holds one key and value pair as strings that default to empty; TemplateAttrCsvInfo and
 * UserInfoData extend it unchanged.
 */
package com.norbemex.wisdom.teaching.message.info;

/** 通用CSV文件的一个键值对. */
public class GeneralCsvInfo {
	private String key = "";
	private String value = "";

	public GeneralCsvInfo() {
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
