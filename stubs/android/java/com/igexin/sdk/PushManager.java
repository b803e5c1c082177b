/* Stand-in for the Getui push SDK (com.igexin.sdk), written for this project: no push leaves the machine. */
package com.igexin.sdk;

import java.io.Serializable;
import java.util.UUID;

import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.SetTagCmdMessage;

/**
 * 推送管理: 启动推送服务, 保存客户端ID和标签, 把消息交给注册的意图服务.
 */
public class PushManager {

	private static PushManager instance;

	/** 客户端ID, 首次初始化时生成. */
	private String clientId;

	/** 接收消息的意图服务. */
	private Class<?> intentService;

	/** 最近设置的标签. */
	private Tag[] tags = new Tag[0];

	/** 获取推送管理实例. */
	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	/** 启动推送服务. */
	public void initialize(Context context, Class<?> pushService) {
		if (clientId == null) {
			// A random local ID, unlike the Getui SDK, whose client ID comes from its servers.
			clientId = UUID.randomUUID().toString().replace("-", "");
		}
		context.startService(new Intent(context, pushService));
	}

	/** 注册接收消息的意图服务. */
	public void registerPushIntentService(Context context, Class<?> intentService) {
		this.intentService = intentService;
	}

	/** 获取客户端ID. */
	public String getClientid(Context context) {
		return clientId;
	}

	/** 获取最近设置的标签. */
	public Tag[] getTags() {
		return tags;
	}

	/** 设置标签, 返回 0 表示成功; 结果回执 (10009) 交给意图服务. */
	public int setTag(Context context, Tag[] tags, String sn) {
		this.tags = tags;
		deliver(context, new SetTagCmdMessage(context.getPackageName(), clientId, sn, "0"));
		return 0;
	}

	/** 上行回执, 执行结果 (10006) 交给意图服务. */
	public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
		deliver(context, new FeedbackCmdMessage(context.getPackageName(), clientId, taskId,
				String.valueOf(actionId), "ok", System.currentTimeMillis()));
		return true;
	}

	/** 启动意图服务, 把消息交给它. */
	void deliver(Context context, Serializable message) {
		if (intentService != null) {
			context.startService(new Intent(context, intentService).putExtra(GTIntentService.EXTRA_MESSAGE, message));
		}
	}
}
