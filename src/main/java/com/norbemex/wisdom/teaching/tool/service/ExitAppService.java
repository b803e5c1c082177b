/*
 * Started service that, on each start, builds an AppExitRequest with the device IMEI and IMSI and
 * sends it on a new background thread. It then stops itself with that start's id.
 */
package com.norbemex.wisdom.teaching.tool.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.norbemex.wisdom.teaching.message.request.AppExitRequest;
import com.norbemex.wisdom.teaching.util.DeviceUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;

/**
 * 退出应用的Service: 通知服务器应用退出(app_exit)后停止自身.
 */
public class ExitAppService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		new Thread() {
			@Override
			public void run() {
				AppExitRequest request = new AppExitRequest();
				request.setIMEI(DeviceUtil.getPhoneIMEI(ExitAppService.this));
				request.setIMSI(DeviceUtil.getPhoneIMSI(ExitAppService.this));
				NetworkUtil.sendRequst(ExitAppService.this, request, request.toXMLString(ExitAppService.this));
				// stopSelf with startId stops the service only if no later start has arrived.
				stopSelf(startId);
			}
		}.start();
		return START_NOT_STICKY;
	}
}
