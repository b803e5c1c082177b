/*
 * Checks the network and terminal strings that DeviceUtil reads. Values are set on Robolectric
 * shadows of ConnectivityManager and TelephonyManager, then read back through DeviceUtil, covering
 * connection kind, mobile network name and generation, phone type, roaming flag and IMEI.
 */
package com.norbemex.wisdom.teaching.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;

/** 登录和启动请求里的网络与终端信息. */
@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private static NetworkInfo network(int type, NetworkInfo.State state) {
		// CONNECTED maps to DetailedState.CONNECTED and any other state to DISCONNECTED. Subtype 0
		// and availability true are fixed for every network this builds.
		NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTED
				? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
		return ShadowNetworkInfo.newInstance(detailed, type, 0, true, state);
	}

	@Test
	public void connectedNetworkIsWifiNoneOrMobile() {
		ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
		connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED));
		assertEquals("WiFi", DeviceUtil.getConnectNetwork(context));
		connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED));
		assertEquals("移动网络", DeviceUtil.getConnectNetwork(context));
		// A Wi-Fi network that is not connected gives the same "未连接网络" as having no active network
		// at all, so the connection state matters and not only the type.
		connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED));
		assertEquals("未连接网络", DeviceUtil.getConnectNetwork(context));
		connectivity.setActiveNetworkInfo(null);
		assertEquals("未连接网络", DeviceUtil.getConnectNetwork(context));
	}

	@Test
	public void mobileNetworkIsNamedWithItsGenerationAndIdsNeedThePermission() {
		ShadowTelephonyManager telephony = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
		telephony.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		assertEquals("LTE", DeviceUtil.getNetworkType(context));
		// The generation follows the network type. LTE gives "4G", HSPA gives "3G", and an unknown
		// type gives an empty string.
		assertEquals("4G", DeviceUtil.getGeneration(context));
		telephony.setNetworkType(TelephonyManager.NETWORK_TYPE_HSPA);
		assertEquals("HSPA", DeviceUtil.getNetworkType(context));
		assertEquals("3G", DeviceUtil.getGeneration(context));
		telephony.setNetworkType(TelephonyManager.NETWORK_TYPE_UNKNOWN);
		assertEquals("", DeviceUtil.getGeneration(context));
		telephony.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
		assertEquals("CDMA", DeviceUtil.getPhoneType(context));
		telephony.setIsNetworkRoaming(true);
		// Roaming is reported as "Y" when the telephony shadow says the network is roaming.
		assertEquals("Y", DeviceUtil.getRoamingStatus(context));

		telephony.setDeviceId("860000000000001");
		assertEquals("860000000000001", DeviceUtil.getPhoneIMEI(context));
		// Without READ_PHONE_STATE the request still goes out, with an empty IMEI.
		telephony.setReadPhoneStatePermission(false);
		// The device id set on the shadow comes back as the IMEI only while READ_PHONE_STATE is
		// granted. Without it, an empty string comes back rather than an exception.
		assertEquals("", DeviceUtil.getPhoneIMEI(context));
	}
}
