/*
 * Launching LauncherActivity with the GPS provider enabled must start exactly one
 * GPSLocationService. A fix is then pushed through the shadow LocationManager, and the position
 * stored through SQLiteDBUtil is read back.
 */
package com.norbemex.wisdom.teaching.tool.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.norbemex.wisdom.teaching.AppHarness;
import com.norbemex.wisdom.teaching.basic.main.LauncherActivity;
import com.norbemex.wisdom.teaching.message.info.GPSLocationInfo;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** 启动时的定位服务：记下定位得到的一个位置，然后停下. */
public class GPSLocationServiceTest extends AppHarness {

	@Test
	public void theLauncherRecordsOneLocationFix() throws Exception {
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The provider is switched on before the launcher starts, so it is already enabled when
		// the service count is checked.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		start(new Intent(app, LauncherActivity.class));
		assertEquals(1, services(GPSLocationService.class));

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(102.2644);
		fix.setLatitude(27.8945);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(fix);
		idle();

		GPSLocationInfo info = SQLiteDBUtil.getInstance(app).getGPSLocationInfo();
		// Both fields are read by reflection and joined with a comma. For example, 102.2644 and
		// 27.8945 give "102.2644,27.8945", so one assertion covers both coordinates and their
		// order.
		assertEquals("102.2644,27.8945", ReflectionHelpers.getField(info, "longitude") + "," + ReflectionHelpers.getField(info, "latitude"));
	}
}
