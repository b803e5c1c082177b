/* Stand-in for the Getui push SDK (com.igexin.sdk), written for this project: no push leaves the machine. */
package com.igexin.sdk;

import java.io.Serializable;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * 接收推送消息的意图服务: 按 Intent 带来的消息类型回调子类.
 */
public abstract class GTIntentService extends Service {

	/** Intent 中消息的键: 客户端ID (String), 透传消息或命令回执. */
	public static final String EXTRA_MESSAGE = "gt_message";

	/**
	 * Service pid and online state are never reported here, unlike the Getui SDK.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Serializable message = intent == null ? null : intent.getSerializableExtra(EXTRA_MESSAGE);
		if (message instanceof String) {
			onReceiveClientId(this, (String) message);
		} else if (message instanceof GTTransmitMessage) {
			onReceiveMessageData(this, (GTTransmitMessage) message);
		} else if (message instanceof GTCmdMessage) {
			onReceiveCommandResult(this, (GTCmdMessage) message);
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** 推送服务进程号. */
	public abstract void onReceiveServicePid(Context context, int pid);

	/** 客户端ID. */
	public abstract void onReceiveClientId(Context context, String clientid);

	/** 透传消息. */
	public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

	/** 在线状态. */
	public abstract void onReceiveOnlineState(Context context, boolean online);

	/** 命令回执. */
	public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);
}
