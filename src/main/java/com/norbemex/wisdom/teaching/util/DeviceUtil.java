/*
 * Static helpers that read screen, app, build, telephony, connectivity and WiFi details from
 * Android system services and return them as plain values or short labels. The IMEI, IMSI and
 * network type reads catch SecurityException and fall back to "" or the unknown network type; the
 * operator, phone type and roaming reads do not. The MAC address comes first from a value stored
 * by setMacAddress through SharedPreferencesUtil, and otherwise from the WiFi connection.
 */
package com.norbemex.wisdom.teaching.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * 设备信息工具类. 读不到的信息返回"". 所需权限: READ_PHONE_STATE(IMEI、IMSI、网络类型),
 * ACCESS_NETWORK_STATE(当前网络), ACCESS_WIFI_STATE(MAC地址).
 */
public class DeviceUtil {

	/** 服务器分配的终端MAC地址在设置中的键. */
	private static final String MAC_ADDRESS_KEY = "MAC_ADDRESS";

	/** 获取屏幕宽度(像素). */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 获取屏幕高度(像素). */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** 获取屏幕分辨率(宽x高). */
	public static String getResolution(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// For example, a display 1080 pixels wide and 1920 high gives "1080x1920".
		return metrics.widthPixels + "x" + metrics.heightPixels;
	}

	/** 获取应用名称. */
	public static String getAppName(Context context) {
		// loadLabel gives the label shown for the app, or the package name when no label is set.
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/** 获取应用版本号. */
	public static String getAppVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// The lookup uses the app's own package name. NameNotFoundException is a checked
			// exception of the API and is turned into "".
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** 获取应用包名. */
	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/** 获取系统版本. */
	public static String getSDKVersion() {
		return Build.VERSION.RELEASE;
	}

	/** 获取制造商. */
	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	/** 获取手机型号. */
	public static String getPhoneModel() {
		return Build.MODEL;
	}

	/** 获取IMEI. */
	public static String getPhoneIMEI(Context context) {
		try {
			// Without READ_PHONE_STATE, getDeviceId throws SecurityException, which becomes "".
			return getTelephonyManager(context).getDeviceId();
		} catch (SecurityException e) {
			return "";
		}
	}

	/** 获取IMSI. */
	public static String getPhoneIMSI(Context context) {
		try {
			return getTelephonyManager(context).getSubscriberId();
		} catch (SecurityException e) {
			return "";
		}
	}

	/** 获取运营商名称. */
	public static String getOperatorName(Context context) {
		return getTelephonyManager(context).getNetworkOperatorName();
	}

	/** 获取手机制式(GSM、CDMA等). */
	public static String getPhoneType(Context context) {
		// Any other phone type, including PHONE_TYPE_NONE, maps to "NONE".
		switch (getTelephonyManager(context).getPhoneType()) {
			case TelephonyManager.PHONE_TYPE_GSM:
				return "GSM";
			case TelephonyManager.PHONE_TYPE_CDMA:
				return "CDMA";
			case TelephonyManager.PHONE_TYPE_SIP:
				return "SIP";
			default:
				return "NONE";
		}
	}

	/** 获取移动网络类型(LTE、HSPA等). */
	public static String getNetworkType(Context context) {
		// Each network type constant maps to its name. Unknown or unlisted types, including the
		// fallback after a denied permission, give "UNKNOWN".
		switch (getMobileNetworkType(context)) {
			case TelephonyManager.NETWORK_TYPE_GPRS: return "GPRS";
			case TelephonyManager.NETWORK_TYPE_EDGE: return "EDGE";
			case TelephonyManager.NETWORK_TYPE_CDMA: return "CDMA";
			case TelephonyManager.NETWORK_TYPE_1xRTT: return "1xRTT";
			case TelephonyManager.NETWORK_TYPE_IDEN: return "IDEN";
			case TelephonyManager.NETWORK_TYPE_GSM: return "GSM";
			case TelephonyManager.NETWORK_TYPE_UMTS: return "UMTS";
			case TelephonyManager.NETWORK_TYPE_EVDO_0: return "EVDO_0";
			case TelephonyManager.NETWORK_TYPE_EVDO_A: return "EVDO_A";
			case TelephonyManager.NETWORK_TYPE_EVDO_B: return "EVDO_B";
			case TelephonyManager.NETWORK_TYPE_HSDPA: return "HSDPA";
			case TelephonyManager.NETWORK_TYPE_HSUPA: return "HSUPA";
			case TelephonyManager.NETWORK_TYPE_HSPA: return "HSPA";
			case TelephonyManager.NETWORK_TYPE_HSPAP: return "HSPAP";
			case TelephonyManager.NETWORK_TYPE_EHRPD: return "EHRPD";
			case TelephonyManager.NETWORK_TYPE_TD_SCDMA: return "TD_SCDMA";
			case TelephonyManager.NETWORK_TYPE_LTE: return "LTE";
			case TelephonyManager.NETWORK_TYPE_IWLAN: return "IWLAN";
			case TelephonyManager.NETWORK_TYPE_NR: return "NR";
			default: return "UNKNOWN";
		}
	}

	/** 获取移动网络代数(2G、3G、4G、5G). */
	public static String getGeneration(Context context) {
		// Groups the same constants into generations: for example, HSPAP counts as 3G and IWLAN as
		// 4G. Unlisted types give "" rather than "UNKNOWN".
		switch (getMobileNetworkType(context)) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
			case TelephonyManager.NETWORK_TYPE_GSM:
				return "2G";
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
				return "3G";
			case TelephonyManager.NETWORK_TYPE_LTE:
			case TelephonyManager.NETWORK_TYPE_IWLAN:
				return "4G";
			case TelephonyManager.NETWORK_TYPE_NR:
				return "5G";
			default:
				return "";
		}
	}

	/** 获取漫游状态(Y、N). */
	public static String getRoamingStatus(Context context) {
		return getTelephonyManager(context).isNetworkRoaming() ? "Y" : "N";
	}

	/** 获取当前连接的网络: "WiFi"、"未连接网络"或"移动网络". */
	public static String getConnectNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no network at all and is handled the same as a network that
		// is not connected.
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "未连接网络";
		}
		// Any connected type other than WiFi, such as ethernet, is reported as mobile.
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WiFi";
		}
		return "移动网络";
	}

	/** 获取终端MAC地址: 服务器分配过的优先，否则为WiFi网卡地址. */
	public static String getMacAddress(Context context) {
		// A stored non-empty value wins, so after setMacAddress the WiFi adapter is no longer
		// read.
		String sMac = SharedPreferencesUtil.getString(context, MAC_ADDRESS_KEY, "");
		if (!sMac.equals("")) {
			return sMac;
		}
		// WifiManager is taken from the application context, and a null connection info gives "".
		WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = manager.getConnectionInfo();
		return info == null ? "" : info.getMacAddress();
	}

	/** 保存服务器分配的终端MAC地址. */
	public static void setMacAddress(Context context, String mac) {
		// Stores under the same key that getMacAddress reads; storing "" makes getMacAddress fall
		// back to WiFi again.
		SharedPreferencesUtil.putString(context, MAC_ADDRESS_KEY, mac);
	}

	private static TelephonyManager getTelephonyManager(Context context) {
		// Each call asks the context for the service again; nothing is cached.
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static int getMobileNetworkType(Context context) {
		// A SecurityException becomes NETWORK_TYPE_UNKNOWN, so both network type methods fall to
		// their default branch.
		try {
			return getTelephonyManager(context).getNetworkType();
		} catch (SecurityException e) {
			return TelephonyManager.NETWORK_TYPE_UNKNOWN;
		}
	}
}
