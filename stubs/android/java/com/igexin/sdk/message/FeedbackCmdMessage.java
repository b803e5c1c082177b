/* Stand-in for the Getui push SDK (com.igexin.sdk), written for this project. */
package com.igexin.sdk.message;

/**
 * 上行回执的执行结果.
 */
public class FeedbackCmdMessage extends GTCmdMessage {

	private static final long serialVersionUID = 1L;

	/** 任务ID. */
	private String taskId;

	/** 动作ID. */
	private String actionId;

	/** 结果. */
	private String result;

	/** 时间戳 (毫秒). */
	private long timeStamp;

	public FeedbackCmdMessage(String appid, String clientId, String taskId, String actionId, String result,
			long timeStamp) {
		super(10006, appid, clientId);
		this.taskId = taskId;
		this.actionId = actionId;
		this.result = result;
		this.timeStamp = timeStamp;
	}

	/** 获取任务ID. */
	public String getTaskId() {
		return taskId;
	}

	/** 获取动作ID. */
	public String getActionId() {
		return actionId;
	}

	/** 获取结果. */
	public String getResult() {
		return result;
	}

	/** 获取时间戳. */
	public long getTimeStamp() {
		return timeStamp;
	}
}
