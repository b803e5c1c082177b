/*
 * Builds the body of an app-exit request holding the device MAC, IMEI and IMSI.
 */
package com.norbemex.wisdom.teaching.message.request;

import android.content.Context;

import com.norbemex.wisdom.teaching.util.DeviceUtil;
import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;

public class AppExitRequest extends BaseRequest {
	private String imei = "";
	private String imsi = "";
	
	public AppExitRequest() {
		setTransCode(NorbemexEnumUtil.TransCode.AppExit.toString());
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
	
	@Override
	public String getExtraXMLString(Context context) {
		String sXML = "";
		
		// The MAC is looked up from the Context on each call rather than stored, while IMEI and
		// IMSI must be set first or they go out as empty elements.
		sXML += "    <mac>" + DeviceUtil.getMacAddress(context) + "</mac>\n";
		sXML += "    <imei>" + imei + "</imei>\n";
		sXML += "    <imsi>" + imsi + "</imsi>\n";
		
		return sXML;
	}
}
