package com.norbemex.wisdom.teaching.message.request;

import android.content.Context;

import com.norbemex.wisdom.teaching.util.DeviceUtil;
import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;

/**
 * 用户登录请求信息.
 * 
 */
public class LoginRequest extends BaseRequest
{
	/** 帐户. */
	private String account = "";
	
	/** 密码. */
	private String password = "";
	
	/** 推送客户端ID. */
	private String pushClicentId;
	
	/** 是否为新的终端. */
	private boolean isNewTerminal = false;
	
	/** 手机制式. */
	private String standard = "";
	
	/** 手机网络类型. */
	private String generation = "";
	
	/** 手机网络状态. */
	private String networkType = "";
	
	/** 运营商. */
	private String operator = "";
	
	/** 设备IMEI. */
	private String imei = "";
	
	/** 设备IMSI. */
	private String imsi = "";
	
	/** 设备OS. */
	private String os = "";
	
	/** 设备OS版本. */
	private String osVersion = "";
	
	/** 设备厂商. */
	private String manufacturer = "";
	
	/** 设备型号. */
	private String model = "";
	
	/** 设备分辨率. */
	private String resolution = "";
	
	/** 客户端App版本. */
	private String version = "";
	
	/** 当前使用Wifi标志. */
	private boolean using = false;
	
	/** 电池电量信息. */
	private String batteryLevel = "";

	/** 充电中标志. */
	private boolean batteryCharging = false;
	
	/** 当前APN信息. */
	private String apn = "";
	
	/** 漫游状态. */
	private String roam = "";
	
	
	/**
	 * 构造器.
	 */
	public LoginRequest()
	{
		setTransCode(NorbemexEnumUtil.TransCode.UserLogin.toString());
	}
	
	/**
	 * 获取帐户.
	 * 
	 * @return 帐户
	 */
	public String getUserAccount()
	{
		return account;
	}

	/**
	 * 设置帐户.
	 * 
	 * @param value 帐户
	 */
	public void setUserAccount(String value)
	{
		account = value;
	}

	/**
	 * 获取密码.
	 * 
	 * @return 密码
	 */
	public String getUserPassword()
	{
		return password;
	}

	/**
	 * 设置密码.
	 * 
	 * @param value 密码
	 */
	public void setUserPassword(String value)
	{
		password = value;
	}
	
	/**
	 * 获取推送客户端ID.
	 * 
	 * @return 推送客户端ID
	 */
	public String getPushClicentId()
	{
		return pushClicentId;
	}
	
	/**
	 * 设置推送客户端ID.
	 * 
	 * @param value 推送客户端ID
	 */
	public void setPushClicentId(String value)
	{
		pushClicentId = value;
	}
	
	/**
	 * 获取是否为新的终端标志.
	 * 
	 * @return 是否为新的终端
	 */
	public boolean getIsNewTerminal()
	{
		return isNewTerminal;
	}

	/**
	 * 设置是否为新的终端.
	 * 
	 * @param value 是否为新的终端
	 */
	public void setIsNewTerminal(boolean value)
	{
		isNewTerminal = value;
	}
	
	/**
	 * 获取手机制式.
	 * 
	 * @return 手机制式
	 */
	public String getPhoneType()
	{
		return standard;
	}

	/**
	 * 设置手机制式.
	 * 
	 * @param value 手机制式
	 */
	public void setPhoneType(String value)
	{
		standard = value;
	}
	
	/**
	 * 获取手机网络类型.
	 * 
	 * @return 手机网络类型
	 */
	public String getGeneration()
	{
		return generation;
	}

	/**
	 * 设置手机网络类型.
	 * 
	 * @param value 手机网络类型
	 */
	public void setGeneration(String value)
	{
		generation = value;
	}
	
	/**
	 * 获取网络状态.
	 * 
	 * @return 网络状态
	 */
	public String getNetworkType()
	{
		return networkType;
	}

	/**
	 * 设置网络状态.
	 * 
	 * @param value 网络状态
	 */
	public void setNetworkType(String value)
	{
		networkType = value;
	}
	
	/**
	 * 获取运营商.
	 * 
	 * @return 运营商
	 */
	public String getOperatorName()
	{
		return operator;
	}

	/**
	 * 设置运营商.
	 * 
	 * @param value 运营商
	 */
	public void setOperatorName(String value)
	{
		operator = value;
	}
	
	/**
	 * 获取设备IMEI.
	 * 
	 * @return 设备IMEI
	 */
	public String getIMEI()
	{
		return imei;
	}

	/**
	 * 设置设备IMEI.
	 * 
	 * @param value 设备IMEI
	 */
	public void setIMEI(String value)
	{
		imei = value;
	}
	
	/**
	 * 获取设备IMSI.
	 * 
	 * @return 设备IMSI
	 */
	public String getIMSI()
	{
		return imsi;
	}

	/**
	 * 设置设备IMSI.
	 * 
	 * @param value 设备IMSI
	 */
	public void setIMSI(String value)
	{
		imsi = value;
	}
	
	/**
	 * 获取设备OS.
	 * 
	 * @return 设备OS
	 */
	public String getClientOS()
	{
		return os;
	}

	/**
	 * 设置设备OS.
	 * 
	 * @param value 设备OS
	 */
	public void setClientOS(String value)
	{
		os = value;
	}
	
	/**
	 * 获取设备OS版本.
	 * 
	 * @return 设备OS版本
	 */
	public String getOSVersion()
	{
		return osVersion;
	}

	/**
	 * 设置设备OS版本.
	 * 
	 * @param value 设备OS版本
	 */
	public void setOSVersion(String value)
	{
		osVersion = value;
	}
	
	/**
	 * 获取设备厂商.
	 * 
	 * @return 设备厂商
	 */
	public String getManufacturer()
	{
		return manufacturer;
	}

	/**
	 * 设置设备厂商.
	 * 
	 * @param value 设备厂商
	 */
	public void setManufacturer(String value)
	{
		manufacturer = value;
	}
	
	/**
	 * 获取设备型号.
	 * 
	 * @return 设备型号
	 */
	public String getPhoneModel()
	{
		return model;
	}

	/**
	 * 设置设备型号.
	 * 
	 * @param value 设备型号
	 */
	public void setPhoneModel(String value)
	{
		model = value;
	}
	
	/**
	 * 获取设备分辨率.
	 * 
	 * @return 设备分辨率
	 */
	public String getResolution()
	{
		return resolution;
	}

	/**
	 * 设置设备分辨率.
	 * 
	 * @param value 设备分辨率
	 */
	public void setResolution(String value)
	{
		resolution = value;
	}
	
	/**
	 * 获取客户端App版本.
	 * 
	 * @return 客户端App版本
	 */
	public String getAppVersion()
	{
		return version;
	}

	/**
	 * 设置客户端App版本.
	 * 
	 * @param value 客户端App版本
	 */
	public void setAppVersion(String value)
	{
		version = value;
	}
	
	/**
	 * 获取当前使用Wifi标志.
	 * 
	 * @return 当前使用Wifi
	 */
	public boolean getUsingWifi()
	{
		return using;
	}

	/**
	 * 设置当前使用Wifi标志.
	 * 
	 * @param value 当前使用Wifi
	 */
	public void setUsingWifi(boolean value)
	{
		using = value;
	}
	
	/**
	 * 获取电池电量信息.
	 * 
	 * @return 电池电量
	 */
	public String getBatteryLevel()
	{
		return batteryLevel;
	}

	/**
	 * 设置电池电量信息.
	 * 
	 * @param value 电池电量
	 */
	public void setBatteryLevel(String value)
	{
		batteryLevel = value;
	}

	/**
	 * 获取充电中标志.
	 * 
	 * @return 充电中
	 */
	public boolean getBatteryCharging()
	{
		return batteryCharging;
	}

	/**
	 * 设置充电中标志.
	 * 
	 * @param value 充电中
	 */
	public void setBatteryCharging(boolean value)
	{
		batteryCharging = value;
	}
	
	/**
	 * 获取当前APN信息.
	 * 
	 * @return 当前APN信息
	 */
	public String getCurrentApn()
	{
		return apn;
	}

	/**
	 * 设置当前APN信息.
	 * 
	 * @param value 当前APN信息
	 */
	public void setCurrentApn(String value)
	{
		apn = value;
	}
	
	/**
	 * 获取漫游状态.
	 * 
	 * @return 漫游状态
	 */
	public String getRoamingStatus()
	{
		return roam;
	}

	/**
	 * 设置漫游状态.
	 * 
	 * @param value 漫游状态
	 */
	public void setRoamingStatus(String value)
	{
		roam = value;
	}
	
	@Override
	public String getExtraXMLString(Context context)
	{
		String sXML = "";

		// The ampersand must be replaced first. Otherwise the "&" inside the "&lt;" and "&gt;"
		// made by the later replaces would be escaped again, so "a<b" would become "a&amp;lt;b".
		sXML += "    <user_account>" + account.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</user_account>\n";
		// Escaped the same way as the account, with "&" replaced first. A null password throws
		// NullPointerException here, so callers must not set null.
		sXML += "    <user_password>" + password.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</user_password>\n";
		 // Appended without escaping. A push client ID that was never set prints as the text
		 // "null", because the field has no "" default.
		 sXML += "        <acp_client_id>" + pushClicentId + "</acp_client_id>\n";
		
		// Both branches write the tag, so the server always gets Y or N and never an empty value.
		if(isNewTerminal == true) {
			sXML += "    <is_new_terminal>Y</is_new_terminal>\n";
		} else {
			sXML += "    <is_new_terminal>N</is_new_terminal>\n";
		}

		sXML += "    <terminal>\n";
		// The MAC address is read from the device when the XML is built and has no field or
		// setter, so it cannot be overridden on the request.
		sXML += "        <mac>" + DeviceUtil.getMacAddress(context) + "</mac>\n";
		// The terminal and net values below are inserted without escaping. Any "<" or "&" in them
		// goes into the XML unchanged.
		sXML += "        <imei>" + imei + "</imei>\n";
		sXML += "        <imsi>" + imsi + "</imsi>\n";
		sXML += "        <os>" + os + "</os>\n";
		sXML += "        <os_version>" + osVersion + "</os_version>\n";
		sXML += "        <manu>" + manufacturer + "</manu>\n";
		sXML += "        <model>" + model + "</model>\n";
		sXML += "        <resolution>" + resolution + "</resolution>\n";
		sXML += "        <app_version>" + version + "</app_version>\n";
		sXML += "        <battery_level>" + batteryLevel + "</battery_level>\n";
		// Written as Y or N, while battery_level carries whatever string the caller set.
		if(batteryCharging == true) {
			sXML += "        <battery_in_charging>Y</battery_in_charging>\n";
		} else {
			sXML += "        <battery_in_charging>N</battery_in_charging>\n";
		}
		sXML += "    </terminal>\n";

		sXML += "    <net>\n";
		sXML += "        <mobile_operator>" + operator + "</mobile_operator>\n";
		sXML += "        <mobile_standard>" + standard + "</mobile_standard>\n";
		sXML += "        <mobile_network>" + networkType + "</mobile_network>\n";
		sXML += "        <mobile_generation>" + generation + "</mobile_generation>\n";
		sXML += "        <current_apn>" + apn + "</current_apn>\n";
		// Roaming is a free string taken as-is, unlike the Y/N flags around it.
		sXML += "        <is_roam>" + roam + "</is_roam>\n";
		// The field is named "using" but it holds the Wi-Fi flag set by setUsingWifi.
		if(using == true) {
			sXML += "        <current_using_wifi>Y</current_using_wifi>\n";
		} else {
			sXML += "        <current_using_wifi>N</current_using_wifi>\n";
		}
		sXML += "    </net>\n";

		return sXML;
	}
}
