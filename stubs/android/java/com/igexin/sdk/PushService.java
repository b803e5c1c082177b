/* Stand-in for the Getui push SDK (com.igexin.sdk), written for this project: no push leaves the machine. */
package com.igexin.sdk;

import java.util.UUID;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTTransmitMessage;

/**
 * 推送服务, 由 PushManager.initialize 启动: 把客户端ID交给意图服务;
 * 带 EXTRA_PAYLOAD 的 Intent 是收到的透传消息, 同样转交.
 */
public class PushService extends Service {

	/** Intent 中透传消息内容 (byte[]) 的键. */
	public static final String EXTRA_PAYLOAD = "payload";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		PushManager manager = PushManager.getInstance();
		String clientId = manager.getClientid(this);
		byte[] payload = intent == null ? null : intent.getByteArrayExtra(EXTRA_PAYLOAD);
		if (payload == null) {
			manager.deliver(this, clientId);
		} else {
			manager.deliver(this, new GTTransmitMessage(getPackageName(), UUID.randomUUID().toString(),
					UUID.randomUUID().toString(), payload, getPackageName(), clientId));
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
