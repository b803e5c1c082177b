/*
 * Receives push SDK callbacks on the SDK's service thread. Each transparent message is
 * acknowledged to the SDK with a feedback call, and its payload is decoded into the static
 * PushData string. The client id is kept in the static ClientId field. Command results are routed
 * by action code to the tag or feedback handlers, and other actions are ignored. The two static
 * fields are shared across service instances and hold only the latest value, since every matching
 * callback overwrites them.
 */
package com.norbemex.wisdom.teaching.getui;

import android.content.Context;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;

/**
 * 继承 GTIntentService 接收来自个推的消息, 所有消息在线程中回调, 如果注册了该服务, 则务必要在 AndroidManifest中注册该服务.
 * 
 * 处理消息与服务端发送消息有关，目前支持：反馈执行结果, 返回设置标签结果, 接收透传消息,  接受客户端开关状态。
 * 
 */
public class DemoIntentService extends GTIntentService {

	private static final String TAG = "GetuiSdkDemo";
	
	/**
	 * Stays null until the SDK first delivers a client id.
	 */
	public static String ClientId;
	/**
	 * Starts as an empty string, so a read before any payload arrives gets "" rather than null.
	 */
	public static String PushData = "";
	private static int cnt = 0;

	@Override
	public void onReceiveServicePid(Context context, int pid) {
	}

	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
		// 获取透传数据
		msg.getAppid();
		String taskid = msg.getTaskId();
		String messageid = msg.getMessageId();
		byte[] payload = msg.getPayload();
		msg.getPkgName();
		msg.getClientId();
		
		// 发送上行消息结果反馈
        PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
		
		// A null payload is only logged, and PushData keeps whatever the previous message stored.
		if (payload == null) {
			Log.e(TAG, "receiver payload = null");
		} else {
			// Decodes with the platform default charset, which is UTF-8 on Android, so the sender
			// must encode the payload the same way.
			String data = new String(payload);
			PushData = data;
			sendMessage(data, 0);
		}

		Log.d(TAG, "----------------------------------------------------------------------------------------------");
	}
	
    /**
     * 接收 cid
     */
	@Override
	public void onReceiveClientId(Context context, String clientid) {
		ClientId = clientid;
		sendMessage(clientid, 1);
	}

	@Override
	public void onReceiveOnlineState(Context context, boolean online) {
	}
    
	/**
	 * 各种事件处理回执.
	 */
	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        int action = cmdMessage.getAction();

        // The casts below depend on the SDK passing the matching message subclass for each action
        // code. Any other code falls through and does nothing.
        if (action == 10009) {
			// 客户端自定义标签的操作结果	
        	setTagResult((SetTagCmdMessage) cmdMessage);
        } else if (action == 10006) {
            // 发送客户端消息的执行结果
        	feedbackResult((FeedbackCmdMessage)cmdMessage);
        }
	}

    /**
     * 处理客户端标签操作.
     */
	private void setTagResult(SetTagCmdMessage setTagCmdMsg) {
        setTagCmdMsg.getSn();

		// 标签操作结果码目前不做处理
		switch (Integer.valueOf(setTagCmdMsg.getCode())) {
		default:
			break;
		}
	}
		
    /**
     * 处理回执结果.
     */
	private void feedbackResult(FeedbackCmdMessage feedbackCmdMsg) {
        feedbackCmdMsg.getAppid();
        feedbackCmdMsg.getTaskId();
        feedbackCmdMsg.getActionId();
        feedbackCmdMsg.getResult();
        feedbackCmdMsg.getTimeStamp();
        feedbackCmdMsg.getClientId();
	}
	
	private void sendMessage(String data, int what) {
	}
	
}
