package com.norbemex.wisdom.teaching.server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 替代学校服务器（测试用）：聊天。发消息 chat_new_piece（图片、语音先上传，带回执），
 * 会话的历史 ui_show chat_query_session_pieces（一页 PAGE 条，drag_before 取更早的一页），
 * 轮询新消息 ui_show chat_query_session_new_piece（scopii 是已取到的最后一条）.
 * 会话在 chat_sessions 表（班级群按班级，单聊按两个用户），消息在 chat_pieces 表.
 */
class ChatFeature {
	/** 一页历史的条数. */
	static final int PAGE = 10;

	static void register(final SchoolServer server) {
		server.on("chat_new_piece", in -> newPiece(server, in));
		server.onUIShow("chat_query_session_pieces", in -> pieces(server, in));
		server.onUIShow("chat_query_session_new_piece", in -> newPieces(server, in));
	}

	/** 记下一条消息，答回它的编号和会话. */
	private static Reply newPiece(SchoolServer server, Infobus in) throws Reply.Failure {
		Store store = server.getStore();
		Map<String, String> me = StartFeature.user(store, in);
		String type = in.get("message_type");
		String media = "";
		if (type.equals("text")) {
			if (in.get("message_text").trim().equals("")) {
				throw new Reply.Failure("C01", "消息内容不能为空");
			}
		} else if (type.equals("image") || type.equals("voice")) {
			media = store.uploadedFile(in.get("media_upload_receipt"));
			if (media == null) {
				throw new Reply.Failure("C02", "没有收到上传的文件");
			}
		} else {
			throw new Reply.Failure("C03", "不支持的消息类型：" + type);
		}
		Map<String, String> session = session(store, in, me, "", in.get("teacher_uid"), in.get("stu_uid"));
		Map<String, String> piece = new LinkedHashMap<String, String>();
		piece.put("chat_log_detail_uid", store.nextId("cl"));
		piece.put("session_uid", session.get("session_uid"));
		piece.put("sender_uid", me.get("uid"));
		piece.put("send_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		piece.put("message_type", type);
		piece.put("message_text", type.equals("text") ? in.get("message_text") : "");
		piece.put("media", media);
		piece.put("voice_duration", type.equals("voice") ? in.get("voice_duration") : "");
		store.insert("chat_pieces", piece);
		return Reply.ok().put("chat_log_detail_uid", piece.get("chat_log_detail_uid"))
				.put("session_uid", session.get("session_uid"));
	}

	/** 最新的一页，或 before 那条之前的一页；第一页还给出轮询新消息的请求. */
	private static Page pieces(SchoolServer server, Infobus in) throws Reply.Failure {
		Store store = server.getStore();
		Map<String, String> session = session(store, in, StartFeature.user(store, in),
				in.param("session_uid"), in.param("teacher_uid"), in.param("stu_uid"));
		String sessionUid = session.get("session_uid");
		List<Map<String, String>> all = store.where("chat_pieces", "session_uid", sessionUid);
		String before = in.param("before");
		int end = before.equals("") ? all.size() : indexOf(all, before);
		int start = Math.max(0, end - PAGE);
		Page page = new Page().attr("session_uid", sessionUid)
				.attr("drag_before_cmd", start > 0 ? "ui_show" : "")
				.attr("drag_before_action", start > 0 ? "chat_query_session_pieces" : "")
				.attr("drag_before_action_parameter", start > 0 ? "session_uid=" + sessionUid + "&before=" + all.get(start).get("chat_log_detail_uid") : "");
		if (before.equals("")) {
			String last = all.isEmpty() ? "" : all.get(all.size() - 1).get("chat_log_detail_uid");
			page.attr("scopii", last).attr("新消息_cmd", "ui_show").attr("新消息_action", "chat_query_session_new_piece")
					.attr("新消息_action_parameter", "session_uid=" + sessionUid + "&scopii=" + last);
		}
		return page.data(csv(server, session, all.subList(start, end)));
	}

	/** scopii 之后的消息；没有新消息时答错误，客户端隔一会儿再问. */
	private static Page newPieces(SchoolServer server, Infobus in) throws Reply.Failure {
		Store store = server.getStore();
		Map<String, String> session = session(store, in, StartFeature.user(store, in), in.param("session_uid"), "", "");
		String sessionUid = session.get("session_uid");
		List<Map<String, String>> all = store.where("chat_pieces", "session_uid", sessionUid);
		int from = in.param("scopii").equals("") ? 0 : indexOf(all, in.param("scopii")) + 1;
		if (from >= all.size()) {
			throw new Reply.Failure("C04", "没有新消息");
		}
		String last = all.get(all.size() - 1).get("chat_log_detail_uid");
		return new Page().attr("session_uid", sessionUid).attr("scopii", last)
				.attr("新消息_action_parameter", "session_uid=" + sessionUid + "&scopii=" + last)
				.data(csv(server, session, all.subList(from, all.size())));
	}

	private static int indexOf(List<Map<String, String>> pieces, String uid) throws Reply.Failure {
		for (int i = 0; i < pieces.size(); i++) {
			if (pieces.get(i).get("chat_log_detail_uid").equals(uid)) {
				return i;
			}
		}
		throw new Reply.Failure("C05", "没有这条消息：" + uid);
	}

	/** 一行 Chating：发送者取自 users 表，图片和语音是上传文件的地址. */
	private static Csv csv(SchoolServer server, Map<String, String> session, List<Map<String, String>> pieces) {
		Csv csv = new Csv("sender_icon", "sender_role", "sender_name", "sender_uid", "session_type", "send_time",
				"message_type", "message_text", "image_full_url", "image_icon_url", "image_width", "image_height",
				"voice_url", "voice_duration", "chat_log_detail_uid");
		for (Map<String, String> piece : pieces) {
			Map<String, String> sender = server.getStore().find("users", "uid", piece.get("sender_uid"));
			Map<String, String> row = new LinkedHashMap<String, String>(piece);
			row.put("sender_icon", server.url(sender.get("photo")));
			row.put("sender_role", sender.get("role"));
			row.put("sender_name", sender.get("name"));
			row.put("session_type", session.get("session_type"));
			if (piece.get("message_type").equals("image")) {
				row.put("image_full_url", server.url(piece.get("media")));
				row.put("image_icon_url", server.url(piece.get("media")));
			} else if (piece.get("message_type").equals("voice")) {
				row.put("voice_url", server.url(piece.get("media")));
				row.put("voice_duration", piece.get("voice_duration") + "s");
			}
			csv.row(row);
		}
		return csv;
	}

	/**
	 * 获取请求所指的会话：给了 session_uid 时就是它；给了对方（teacher_uid 教师，stu_uid 学生的家长或家长本人）
	 * 时是与对方的单聊；都没有时是本班（yc_dept_id）的班级群。单聊和班级群还没有时新建.
	 */
	static Map<String, String> session(Store store, Infobus in, Map<String, String> me, String sessionUid,
			String teacherUid, String stuUid) throws Reply.Failure {
		String myUid = me.get("uid");
		if (!sessionUid.equals("")) {
			Map<String, String> session = store.find("chat_sessions", "session_uid", sessionUid);
			if (session == null || !(session.get("session_type").equals("class_group") ? inClass(store, me, session.get("dept_id"))
					: myUid.equals(session.get("member_a")) || myUid.equals(session.get("member_b")))) {
				throw new Reply.Failure("C06", "没有这个会话");
			}
			return session;
		}
		Map<String, String> session = new LinkedHashMap<String, String>();
		if (teacherUid.equals("") && stuUid.equals("")) {
			String deptId = in.get("yc_dept_id");
			if (!inClass(store, me, deptId)) {
				throw new Reply.Failure("C07", "你不在这个班级");
			}
			Map<String, String> group = store.find("chat_sessions", "dept_id", deptId);
			if (group != null) {
				return group;
			}
			session.put("session_type", "class_group");
			session.put("dept_id", deptId);
		} else {
			Map<String, String> peer = store.find("users", "uid", teacherUid.equals("") ? stuUid : teacherUid);
			if (peer != null && peer.get("role").equals("student")) {
				peer = store.find("users", "child_uid", peer.get("uid"));
			}
			if (peer == null) {
				throw new Reply.Failure("C08", "没有这个用户");
			}
			for (Map<String, String> row : store.where("chat_sessions", "session_type", "single_chat")) {
				if (row.get("member_a").equals(myUid) && row.get("member_b").equals(peer.get("uid"))
						|| row.get("member_b").equals(myUid) && row.get("member_a").equals(peer.get("uid"))) {
					return row;
				}
			}
			session.put("session_type", "single_chat");
			session.put("member_a", myUid);
			session.put("member_b", peer.get("uid"));
		}
		session.put("session_uid", store.nextId("cs"));
		return store.insert("chat_sessions", session);
	}

	/** 教师任教该班，或家长的孩子在该班. */
	private static boolean inClass(Store store, Map<String, String> user, String deptId) {
		for (Map<String, String> row : store.where("teaching", "uid", user.get("uid"))) {
			if (row.get("dept_id").equals(deptId)) {
				return true;
			}
		}
		return !deptId.equals("") && deptId.equals(user.get("dept_id"));
	}
}
