/*
 * Builds the body of an app-startup request describing the device and its network. Callers set
 * each value through its setter, then getExtraXMLString writes an is_new_terminal flag followed by
 * a terminal block and a net block. The three boolean fields become Y or N. Every string field is
 * copied verbatim, so an unset one yields an empty element.
 */
package com.norbemex.wisdom.teaching.message.request;

import android.content.Context;

import com.norbemex.wisdom.teaching.util.DeviceUtil;
import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;

public class AppStartupRequest extends BaseRequest {
	/**
	 * The three booleans (this one, using and batteryCharging) default to false and so serialize
	 * as N until set.
	 */
	private boolean isNewTerminal = false;
	/**
	 * Several fields are named differently from their accessors and elements: standard is set via
	 * setPhoneType and written as mobile_standard, and operator is set via setOperatorName and
	 * written as mobile_operator.
	 */
	private String standard = "";
	private String generation = "";
	private String networkType = "";
	private String operator = "";
	private String imei = "";
	private String imsi = "";
	private String os = "";
	private String osVersion = "";
	private String manufacturer = "";
	private String model = "";
	private String resolution = "";
	private String version = "";
	/**
	 * Set via setUsingWifi and written as current_using_wifi.
	 */
	private boolean using = false;
	private String batteryLevel = "";
	private boolean batteryCharging = false;
	private String apn = "";
	/**
	 * Roaming is a free string written as is, not mapped to Y or N like the booleans.
	 */
	private String roam = "";
	
	public AppStartupRequest() {
		setTransCode(NorbemexEnumUtil.TransCode.AppStartup.toString());
	}
	
	public boolean getIsNewTerminal() {
		return isNewTerminal;
	}
	public void setIsNewTerminal(boolean isNewTerminal) {
		this.isNewTerminal = isNewTerminal;
	}
	
	public String getPhoneType() {
		return standard;
	}
	public void setPhoneType(String standard) {
		this.standard = standard;
	}
	
	public String getGeneration() {
		return generation;
	}
	public void setGeneration(String generation) {
		this.generation = generation;
	}
	
	public String getNetworkType() {
		return networkType;
	}
	public void setNetworkType(String networkType) {
		this.networkType = networkType;
	}
	
	public String getOperatorName() {
		return operator;
	}
	public void setOperatorName(String operator) {
		this.operator = operator;
	}
	
	public String getIMEI() {
		return imei;
	}
	public void setIMEI(String imei) {
		this.imei = imei;
	}
	
	public String getIMSI() {
		return imsi;
	}
	public void setIMSI(String imsi) {
		this.imsi = imsi;
	}
	
	public String getClientOS() {
		return os;
	}
	public void setClientOS(String os) {
		this.os = os;
	}
	
	public String getOSVersion() {
		return osVersion;
	}
	public void setOSVersion(String osVersion) {
		this.osVersion = osVersion;
	}
	
	public String getManufacturer() {
		return manufacturer;
	}
	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}
	
	public String getPhoneModel() {
		return model;
	}
	public void setPhoneModel(String model) {
		this.model = model;
	}
	
	public String getResolution() {
		return resolution;
	}
	public void setResolution(String resolution) {
		this.resolution = resolution;
	}
	
	public String getAppVersion() {
		return version;
	}
	public void setAppVersion(String version) {
		this.version = version;
	}
	
	public boolean getUsingWifi() {
		return using;
	}
	public void setUsingWifi(boolean using) {
		this.using = using;
	}
	
	public String getBatteryLevel() {
		return batteryLevel;
	}
	public void setBatteryLevel(String batteryLevel) {
		this.batteryLevel = batteryLevel;
	}
	
	public boolean getBatteryCharging() {
		return batteryCharging;
	}
	public void setBatteryCharging(boolean batteryCharging) {
		this.batteryCharging = batteryCharging;
	}
	
	public String getCurrentApn() {
		return apn;
	}
	public void setCurrentApn(String apn) {
		this.apn = apn;
	}
	
	public String getRoamingStatus() {
		return roam;
	}
	public void setRoamingStatus(String roam) {
		this.roam = roam;
	}
	
	@Override
	public String getExtraXMLString(Context context) {
		String sXML = "";
		
		// For example, a terminal marked new with a charger unplugged produces is_new_terminal Y
		// here and battery_in_charging N inside the terminal block.
		if (isNewTerminal) {
			sXML += "    <is_new_terminal>Y</is_new_terminal>\n"; 
		} else {
			sXML += "    <is_new_terminal>N</is_new_terminal>\n";
		}
		
		// The terminal element opens here and closes only after the charging flag, so new device
		// values belong between these two points.
		sXML += "    <terminal>\n";
		// The MAC comes from the Context at call time instead of a field, making it the only
		// terminal value not set beforehand.
		sXML += "        <mac>" + DeviceUtil.getMacAddress(context) + "</mac>\n";
		sXML += "        <imei>" + imei + "</imei>\n";
		sXML += "        <imsi>" + imsi + "</imsi>\n";
		sXML += "        <os>" + os + "</os>\n";
		sXML += "        <os_version>" + osVersion + "</os_version>\n";
		sXML += "        <manu>" + manufacturer + "</manu>\n";
		sXML += "        <model>" + model + "</model>\n";
		sXML += "        <resolution>" + resolution + "</resolution>\n";
		sXML += "        <app_version>" + version + "</app_version>\n";
		// Battery level is passed through as text, so its unit and format are whatever the caller
		// supplied.
		sXML += "        <battery_level>" + batteryLevel + "</battery_level>\n";
		if (batteryCharging) {
			sXML += "        <battery_in_charging>Y</battery_in_charging>\n";
		} else {
			sXML += "        <battery_in_charging>N</battery_in_charging>\n";
		}
		sXML += "    </terminal>\n";
		
		// Network values are grouped here apart from the device ones, and the wifi flag is written
		// last, after APN and roaming.
		sXML += "    <net>\n";
		sXML += "        <mobile_operator>" + operator + "</mobile_operator>\n";
		sXML += "        <mobile_standard>" + standard + "</mobile_standard>\n";
		sXML += "        <mobile_network>" + networkType + "</mobile_network>\n";
		sXML += "        <mobile_generation>" + generation + "</mobile_generation>\n";
		sXML += "        <current_apn>" + apn + "</current_apn>\n";
		sXML += "        <is_roam>" + roam + "</is_roam>\n";
		if (using) {
			sXML += "        <current_using_wifi>Y</current_using_wifi>\n";
		} else {
			sXML += "        <current_using_wifi>N</current_using_wifi>\n";
		}
		sXML += "    </net>\n";
		
		return sXML;
	}
}
