/*
 * Sets up process-wide state when the application starts: a static application context, resources
 * reset to a default configuration, an empty service URL map, and a crash handler installed as the
 * default for all threads. The handler logs the stack trace to logcat and to a file, stops the GPS
 * location and exit services, then passes the exception on to the handler that was the default
 * before.
 */
package com.norbemex.wisdom.teaching.basic.main;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import com.norbemex.wisdom.teaching.tool.service.ExitAppService;
import com.norbemex.wisdom.teaching.tool.service.GPSLocationService;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.Thread.UncaughtExceptionHandler;
import java.util.HashMap;

public class NorbemexApplication extends Application {
	private static Context context;
	private UncaughtExceptionHandler defaultHandler;

	private NorbemexUncaughtExceptionHandler handler;

	private HashMap<String, String> hmServiceUrl;

	@Override
	public void onCreate() {
		super.onCreate();
		NorbemexApplication.context = NorbemexApplication.this
				.getApplicationContext();

		try {
			Resources res = this.getResources();
			// A fresh Configuration with setToDefaults is applied over the current one; any
			// exception is ignored so start-up continues.
			Configuration conf = new Configuration();
			conf.setToDefaults();
			res.updateConfiguration(conf, res.getDisplayMetrics() );
		} catch (Exception e) {
		}
		this.hmServiceUrl = new HashMap<String, String>();
		// Captured before the replacement is installed, so the crash handler can chain to the
		// previous handler.
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		this.handler = new NorbemexUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}

	/**
	 * Returns the map instance itself, so every caller reads and writes the same shared entries.
	 */
	public HashMap<String, String> getServiceUrl() {
		return hmServiceUrl;
	}

	public static Context getContext() {
		return context;
	}

	private class NorbemexUncaughtExceptionHandler implements
			UncaughtExceptionHandler {

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			// Failures while formatting or writing the log are swallowed, so the services are
			// still stopped and the exception still reaches the previous handler.
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				PrintStream ps = new PrintStream(baos);
				ex.printStackTrace(ps);
				byte[] data = baos.toByteArray();
				String sLog = "程序出错：" + new String(data);
				Log.e("App", sLog);
				NorbemexFileUtil.writeAppException(NorbemexApplication.this, sLog);
				ps.close();
				baos.close();
			} catch (Exception e) {
			}

			Intent gpsLocationIntent = new Intent(NorbemexApplication.this,
					GPSLocationService.class);
			NorbemexApplication.this.stopService(gpsLocationIntent);
			Intent exitAppIntent = new Intent(NorbemexApplication.this,
					ExitAppService.class);
			NorbemexApplication.this.stopService(exitAppIntent);
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
