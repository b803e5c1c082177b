package com.norbemex.wisdom.teaching.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 替代学校服务器（测试用）：家长留言。列表 ui_show jxt_leaspeech_list（本班家长给当前老师的留言，新的在前），
 * 详情 ui_show jxt_leaspeech_detail（leaspeech_id=…，看过即已读，带老师的回复），
 * 回复 jxt_leaspeech_reply（记进 leaspeech_reply 表）.
 */
class LeaspeechFeature {
	static void register(final SchoolServer server) {
		server.onUIShow("jxt_leaspeech_list", in -> list(server, in));
		server.onUIShow("jxt_leaspeech_detail", in -> detail(server, in));
		server.on("jxt_leaspeech_reply", in -> reply(server.getStore(), in));
	}

	/** 一行 LeaspeechList；行的 action_parameter 只有 leaspeech_id 一对（详情取第一个 = 之后的全部）. */
	private static Page list(SchoolServer server, Infobus in) throws Reply.Failure {
		Store store = server.getStore();
		Map<String, String> teacher = StartFeature.user(store, in);
		List<Map<String, String>> messages = new ArrayList<Map<String, String>>();
		for (Map<String, String> message : store.where("leaspeech", "to_uid", teacher.get("uid"))) {
			if (message.get("dept_id").equals(in.get("yc_dept_id"))) {
				messages.add(message);
			}
		}
		messages.sort((a, b) -> b.get("create_time").compareTo(a.get("create_time")));
		Csv csv = new Csv("icon", "title", "sub_title", "has_read", "has_reply", "create_time", "reply_time",
				"stu_name", "teacher_name", "leaspeech_id", "cmd", "action", "action_parameter");
		for (Map<String, String> message : messages) {
			Map<String, String> parent = store.find("users", "uid", message.get("from_uid"));
			Map<String, String> reply = store.find("leaspeech_reply", "leaspeech_id", message.get("leaspeech_id"));
			Map<String, String> row = new HashMap<String, String>(message);
			row.put("icon", server.url(parent.get("photo")));
			row.put("sub_title", message.get("content"));
			row.put("has_reply", reply != null ? "Y" : "N");
			row.put("reply_time", reply != null ? reply.get("reply_time") : "");
			row.put("stu_name", store.find("users", "uid", parent.get("child_uid")).get("name"));
			row.put("teacher_name", teacher.get("name"));
			row.put("cmd", "ui_show");
			row.put("action", "jxt_leaspeech_detail");
			row.put("action_parameter", "leaspeech_id=" + message.get("leaspeech_id"));
			csv.row(row);
		}
		return new Page().attr("标题", "家长留言").data(csv);
	}

	/** 留言与老师的回复（HTML）；还没有回复时才显示回复框. */
	private static Page detail(SchoolServer server, Infobus in) throws Reply.Failure {
		Store store = server.getStore();
		Map<String, String> message = message(store, in, in.param("leaspeech_id"));
		message.put("has_read", "Y");
		Map<String, String> parent = store.find("users", "uid", message.get("from_uid"));
		Map<String, String> child = store.find("users", "uid", parent.get("child_uid"));
		Map<String, String> reply = store.find("leaspeech_reply", "leaspeech_id", message.get("leaspeech_id"));
		return new Page().attr("标题", message.get("title"))
				.attr("学生姓名", child.get("name") + "家长 " + parent.get("name"))
				.attr("留言内容", html(message.get("content")))
				.attr("留言时间", message.get("create_time"))
				.attr("显示老师回复", reply != null ? "Y" : "N")
				.attr("回复内容", reply != null ? html(reply.get("content_text")) : "")
				.attr("回复时间", reply != null ? reply.get("reply_time") : "")
				.attr("显示回复按钮", reply != null ? "N" : "Y");
	}

	/** 只能回复给自己的留言，回复不能为空，每条留言回复一次. */
	private static Reply reply(Store store, Infobus in) throws Reply.Failure {
		Map<String, String> message = message(store, in, in.get("leaspeech_id"));
		if (in.get("content_text").trim().equals("")) {
			throw new Reply.Failure("E22", "回复内容不能为空");
		}
		if (store.find("leaspeech_reply", "leaspeech_id", message.get("leaspeech_id")) != null) {
			throw new Reply.Failure("E23", "这条留言已经回复过了");
		}
		Map<String, String> reply = new HashMap<String, String>();
		reply.put("leaspeech_id", message.get("leaspeech_id"));
		reply.put("from_uid", message.get("to_uid"));
		reply.put("content_text", in.get("content_text"));
		reply.put("reply_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		store.insert("leaspeech_reply", reply);
		return Reply.ok();
	}

	/** 获取发给请求头里老师的这条留言. */
	private static Map<String, String> message(Store store, Infobus in, String id) throws Reply.Failure {
		Map<String, String> message = store.find("leaspeech", "leaspeech_id", id);
		if (message == null || !message.get("to_uid").equals(StartFeature.user(store, in).get("uid"))) {
			throw new Reply.Failure("E21", "留言不存在");
		}
		return message;
	}

	private static String html(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
