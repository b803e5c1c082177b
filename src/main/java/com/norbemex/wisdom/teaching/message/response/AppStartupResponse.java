/*
 * Holds the startup reply on top of the base error and dialog fields. Each accessor reads or
 * writes one private field, with nothing checked or converted.
 */
package com.norbemex.wisdom.teaching.message.response;

import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;

/**
 * <p>APP的启动返回消息</p>
 */
public class AppStartupResponse extends BaseResponse {
	
	/**
	 * 升级标记
	 */
	private NorbemexEnumUtil.UpgradeStyle upgrade = NorbemexEnumUtil.UpgradeStyle.None;
	
	/**
	 * APP的版本
	 */
	private String version = "";
	
	/**
	 * APP升级的详细描述
	 */
	private String detail = "";
	
	/**
	 * APP升级包的下载链接
	 */
	private String url = "";
	
	/**
	 * APP返回处理后的mac
	 */
	private String mac = "";
	
	/**
	 * 界面显示的信息
	 */
	private String desc = "";
	
	/**
	 * Returns None until a setter stores another style. Accessor names differ from the field
	 * names: getAppVersion reads version, getAppUrl reads url and getLoginUIDesc reads desc.
	 */
	public NorbemexEnumUtil.UpgradeStyle getUpgradeStyle() {
		return upgrade;
	}

	public void setUpgradeStyle(NorbemexEnumUtil.UpgradeStyle style) {
		this.upgrade = style;
	}

	public String getAppVersion() {
		return version;
	}

	public void setAppVersion(String appVersion) {
		this.version = appVersion;
	}

	public String getAppDetail() {
		return detail;
	}

	public void setAppDetail(String appDetail) {
		this.detail = appDetail;
	}

	public String getAppUrl() {
		return url;
	}

	public void setAppUrl(String appUrl) {
		this.url = appUrl;
	}

	/**
	 * Reads the private field mac; LoginResponse uses the same accessor name for its own mac
	 * field.
	 */
	public String getNewMacAddress() {
		return mac;
	}

	public void setNewMacAddress(String newMacAddress) {
		this.mac = newMacAddress;
	}

	public String getLoginUIDesc() {
		return desc;
	}

	public void setLoginUIDesc(String loginUIDesc) {
		this.desc = loginUIDesc;
	}
}
