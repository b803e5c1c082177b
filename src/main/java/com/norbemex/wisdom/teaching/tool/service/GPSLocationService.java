/*
 * Takes a single location fix and then stops itself. onCreate registers a screen-off receiver and
 * starts LocationTask. That task asks the GPS and network providers for updates, waits in the
 * background until the listener reports a fix or 60 seconds pass, and then saves the coordinates
 * to SQLite and calls stopSelf. The listener and the task share sLongitude, sLatitude and
 * bGetLocation. onDestroy unregisters the receiver, cancels the task and removes the location
 * updates.
 */
package com.norbemex.wisdom.teaching.tool.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;

import com.norbemex.wisdom.teaching.util.DateTimeUtil;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;

public class GPSLocationService extends Service {
	private LocationManager lm;
	private NorbemexLocationListener locationListener;
	private NorbemexScreenBroadcast broadcast;
	private LocationTask task;

	private String sLongitude;
	private String sLatitude;

	/**
	 * Set by the listener when a fix arrives, and polled by the background loop to end its wait
	 * early.
	 */
	private boolean bGetLocation = false;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

		locationListener = new NorbemexLocationListener();
		broadcast = new NorbemexScreenBroadcast();

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		// Turning the screen off stops the service, and onDestroy then tears down the receiver,
		// the task and the updates.
		registerReceiver(broadcast, filter);

		if ((task != null) && (task.getStatus() == AsyncTask.Status.RUNNING)) {
			task.cancel(true);
		}

		task = new LocationTask();
		task.execute();
	}

	@Override
	public void onDestroy() {
		if (broadcast != null) {
			this.unregisterReceiver(broadcast);
		}

		if ((task != null) && (task.getStatus() == AsyncTask.Status.RUNNING)) {
			task.cancel(true);
		}

		// The updates are removed here as well, so that stopping on screen-off does not leave the
		// listener registered.
		lm.removeUpdates(locationListener);

		lm = null;
		locationListener = null;

		super.onDestroy();
	}

	private class LocationTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected void onPreExecute() {
			// This runs on the main thread, so the update callbacks are delivered on the main
			// looper. Each provider reports at most every 3000 ms or 3 metres. If neither provider
			// is enabled, no fix ever arrives and the wait runs to the 60-second limit.
			if (! isCancelled()) {
				sLongitude = "";
				sLatitude = "";
				bGetLocation = false;

				if (lm.isProviderEnabled( LocationManager.GPS_PROVIDER )) { 
					lm.requestLocationUpdates( LocationManager.GPS_PROVIDER, 3000, 3, locationListener);
				}

				if (lm.isProviderEnabled( LocationManager.NETWORK_PROVIDER )) {
					lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 3, locationListener);
				}
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			String sStartTime = DateTimeUtil.getNowMsTime();
			
			// The loop spins without sleeping until the task is cancelled, a fix arrives, or 60000
			// ms pass since sStartTime.
			while (! isCancelled()) {
				if (!bGetLocation && (DateTimeUtil.getMilliSeconds(sStartTime, DateTimeUtil.getNowMsTime()).intValue() < 60000)) { 
					//定位延时,如果超过60秒还未获取到位置,停止
				}
				else {
					break;
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (! isCancelled()) {
				// Coordinates are written only when both strings are set, and they are timestamped
				// with the time the task finishes, not the time of the fix.
				if (!sLongitude.equals("") && !sLatitude.equals("")) {
					SQLiteDBUtil.getInstance(GPSLocationService.this).delGPSLocationInfo();
					SQLiteDBUtil.getInstance(GPSLocationService.this).setGPSLocationInfo(DateTimeUtil.getNowMsTime(), sLongitude, sLatitude);
				}

				lm.removeUpdates(locationListener);

				// stopSelf leads to onDestroy, which removes the updates again and unregisters the
				// receiver.
				stopSelf();
			}
		}
	}

	private class NorbemexLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				// String.valueOf of a double is never empty, so any non-null location sets
				// bGetLocation. Each later callback overwrites the values, so the last fix before
				// the loop notices is the one saved.
				sLongitude = String.valueOf(location.getLongitude()).trim();
				sLatitude = String.valueOf(location.getLatitude()).trim();

				if (!sLongitude.equals("") && !sLatitude.equals("")) {
					bGetLocation = true;
				}
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}

	private class NorbemexScreenBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				stopSelf();
			}
		}
		
	}
}
