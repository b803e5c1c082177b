package com.norbemex.wisdom.teaching.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 替代学校服务器（测试用）：班级通知。列表 ui_show jxt_notify_list（发给我任课班级的或我发的，新的在前），
 * 详情 jxt_notify_detail、已读名单 jxt_notify_read_list、未读名单 jxt_notify_unread_list（notify_id=…；
 * 收通知的是目标班级的家长，notice_reads 表记谁何时读过），发布 jxt_notify_publish（记进 notices 表），
 * 以及选班级用的 query_teacher_switch_class_course_list（我任课的班级与课程）. 录好的视频发成讲解通知：
 * ngnotify_publish 记下通知、答回 notify_uid，随后的 pucta_video_upload 把视频各段与封面记进 pucta_videos 表，
 * 记在它送来的 pucta_uid（通知或资讯的 uid）下.
 */
class NoticeFeature {
	static void register(final SchoolServer server) {
		server.onUIShow("jxt_notify_list", in -> list(server, in));
		server.onUIShow("jxt_notify_detail", in -> detail(server, in));
		server.onUIShow("jxt_notify_read_list", in -> readers(server, in, true));
		server.onUIShow("jxt_notify_unread_list", in -> readers(server, in, false));
		server.onUIShow("query_teacher_switch_class_course_list", in -> classes(server.getStore(), in));
		server.on("jxt_notify_publish", in -> publish(server.getStore(), in));
		server.on("ngnotify_publish", in -> Reply.ok().put("notify_uid", keep(server.getStore(), in, in.get("content_text"), ""))
				.put("pop_message", "讲解通知已发布"));
		server.on("pucta_video_upload", in -> video(server.getStore(), in));
	}

	/** 一行 Notice；正文通知的 sub_title 是正文，图片通知的是空，显示 content_image_icon. */
	private static Page list(SchoolServer server, Infobus in) throws Reply.Failure {
		Store store = server.getStore();
		Map<String, String> teacher = StartFeature.user(store, in);
		List<String> classes = teachingClasses(store, teacher);
		List<Map<String, String>> notices = new ArrayList<Map<String, String>>();
		for (Map<String, String> notice : store.rows("notices")) {
			if (notice.get("publisher_uid").equals(teacher.get("uid")) || !Collections.disjoint(targets(notice), classes)) {
				notices.add(0, notice);
			}
		}
		notices.sort((a, b) -> b.get("publish_time").compareTo(a.get("publish_time")));
		Csv csv = new Csv("title", "sub_title", "notify_id", "month", "date", "publish_teacher", "publish_time",
				"publish_teacher_icon", "content_image_icon", "readed", "read_cnt", "unread_cnt",
				"cmd", "action", "action_parameter");
		for (Map<String, String> notice : notices) {
			Map<String, String> publisher = store.find("users", "uid", notice.get("publisher_uid"));
			String time = notice.get("publish_time");
			Map<String, String> row = new HashMap<String, String>(notice);
			row.put("sub_title", notice.get("content_text"));
			row.put("month", String.valueOf(Integer.parseInt(time.substring(5, 7))));
			row.put("date", String.valueOf(Integer.parseInt(time.substring(8, 10))));
			row.put("publish_teacher", publisher.get("name"));
			row.put("publish_teacher_icon", server.url(publisher.get("photo")));
			row.put("content_image_icon", image(server, notice));
			row.put("readed", read(store, notice, teacher.get("uid")) != null ? "Y" : "N");
			row.put("read_cnt", String.valueOf(recipients(store, notice, true).size()));
			row.put("unread_cnt", String.valueOf(recipients(store, notice, false).size()));
			row.put("cmd", "ui_show");
			row.put("action", "jxt_notify_detail");
			row.put("action_parameter", "notify_id=" + notice.get("notify_id"));
			csv.row(row);
		}
		return new Page().data(csv);
	}

	/** 详情只有 template_attr：正文为空时客户端显示图像. */
	private static Page detail(SchoolServer server, Infobus in) throws Reply.Failure {
		Store store = server.getStore();
		Map<String, String> notice = notice(store, in);
		Map<String, String> publisher = store.find("users", "uid", notice.get("publisher_uid"));
		String parameter = "notify_id=" + notice.get("notify_id");
		return new Page().attr("发布者", publisher.get("name"))
				.attr("发布者头像", server.url(publisher.get("photo")))
				.attr("发布时间", notice.get("publish_time").substring(0, 16))
				.attr("标题", notice.get("title"))
				.attr("正文", notice.get("content_text"))
				.attr("图像", image(server, notice))
				.attr("已读数", String.valueOf(recipients(store, notice, true).size()))
				.attr("未读数", String.valueOf(recipients(store, notice, false).size()))
				.attr("已读列表_cmd", "ui_show").attr("已读列表_action", "jxt_notify_read_list")
				.attr("已读列表_action_parameter", parameter)
				.attr("未读列表_cmd", "ui_show").attr("未读列表_action", "jxt_notify_unread_list")
				.attr("未读列表_action_parameter", parameter);
	}

	/** 一行 NoticeRead / NoticeUnRead：家长头像、姓名，已读的带阅读时间. */
	private static Page readers(SchoolServer server, Infobus in, boolean read) throws Reply.Failure {
		Store store = server.getStore();
		Map<String, String> notice = notice(store, in);
		Csv csv = new Csv("icon", "title", "sub_title");
		for (Map<String, String> parent : recipients(store, notice, read)) {
			Map<String, String> child = store.find("users", "uid", parent.get("child_uid"));
			Map<String, String> reading = read(store, notice, parent.get("uid"));
			csv.row(server.url(parent.get("photo")), parent.get("name") + "（" + child.get("name") + "家长）",
					read ? reading.get("read_time") : store.find("depts", "dept_id", parent.get("dept_id")).get("dept_name"));
		}
		return new Page().data(csv);
	}

	/** 一行 TeacherSwitchClassCourse；当前班级（请求头 yc_dept_id）为 selected=Y. */
	private static Page classes(Store store, Infobus in) throws Reply.Failure {
		Map<String, String> teacher = StartFeature.user(store, in);
		Csv csv = new Csv("selected", "dept_id", "dept_name", "course_id", "course_name", "teacher_uid");
		for (Map<String, String> teaching : store.where("teaching", "uid", teacher.get("uid"))) {
			Map<String, String> row = new HashMap<String, String>(teaching);
			row.put("selected", teaching.get("dept_id").equals(in.get("yc_dept_id")) ? "Y" : "N");
			row.put("dept_name", store.find("depts", "dept_id", teaching.get("dept_id")).get("dept_name"));
			row.put("course_name", store.find("courses", "course_id", teaching.get("course_id")).get("course_name"));
			csv.row(row);
		}
		return new Page().data(csv);
	}

	/** 正文通知带 content_text；图片通知先上传，带回执与文件名. 目标班级须是我任课的. */
	private static Reply publish(Store store, Infobus in) throws Reply.Failure {
		StartFeature.user(store, in);
		if (in.get("title").trim().equals("")) {
			throw new Reply.Failure("E20", "通知标题不能为空");
		}
		String image = "";
		if (!in.get("upload_receipt").equals("")) {
			image = store.uploadedFile(in.get("upload_receipt"));
			if (image == null) {
				throw new Reply.Failure("E21", "上传的图片不存在，请重新上传");
			}
		} else if (in.get("content_text").trim().equals("")) {
			throw new Reply.Failure("E22", "通知内容不能为空");
		}
		keep(store, in, image.equals("") ? in.get("content_text") : "", image);
		return Reply.ok();
	}

	/** 把通知发给目标班级（须是我任课的），返回它的 notify_id. */
	private static String keep(Store store, Infobus in, String text, String image) throws Reply.Failure {
		Map<String, String> teacher = StartFeature.user(store, in);
		if (in.get("target_class_id_list").equals("")) {
			throw new Reply.Failure("E23", "接收通知班级不能为空");
		}
		for (String deptId : in.get("target_class_id_list").split("\\|")) {
			if (!teachingClasses(store, teacher).contains(deptId)) {
				throw new Reply.Failure("E24", "您不是该班级的任课老师：" + deptId);
			}
		}
		Map<String, String> notice = new LinkedHashMap<String, String>();
		notice.put("notify_id", store.nextId("n"));
		notice.put("publisher_uid", teacher.get("uid"));
		notice.put("title", in.get("title"));
		notice.put("content_text", text);
		notice.put("image", image);
		notice.put("publish_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		notice.put("target_class_id_list", in.get("target_class_id_list"));
		notice.put("is_send_sms", in.get("is_send_sms"));
		store.insert("notices", notice);
		return notice.get("notify_id");
	}

	/** 通知或资讯的视频：各段视频与封面是先上传的文件的回执. */
	private static Reply video(Store store, Infobus in) throws Reply.Failure {
		StartFeature.user(store, in);
		List<String> screens = new ArrayList<String>();
		for (String key : new String[] { "upload_screen_01_receipt", "upload_screen_02_receipt", "upload_screen_03_receipt",
				"upload_screen_04_receipt" }) {
			if (!in.get(key).equals("")) {
				screens.add(file(store, in.get(key)));
			}
		}
		List<String> pieces = new ArrayList<String>();
		for (String receipt : in.get("upload_video_receipt").split("\\|")) {
			pieces.add(file(store, receipt));
		}
		Map<String, String> video = new LinkedHashMap<String, String>();
		video.put("pucta_uid", in.get("pucta_uid"));
		video.put("video_desc", in.get("video_desc"));
		video.put("video_duration", in.get("video_duration"));
		video.put("target_class_id_list", in.get("target_class_id_list"));
		video.put("video", String.join("|", pieces));
		video.put("screens", String.join("|", screens));
		store.insert("pucta_videos", video);
		return Reply.ok();
	}

	/** 获取回执所指的上传文件. */
	private static String file(Store store, String receipt) throws Reply.Failure {
		if (store.uploadedFile(receipt) == null) {
			throw new Reply.Failure("E29", "文件没有上传");
		}
		return store.uploadedFile(receipt);
	}

	/** 获取参数 notify_id 的通知. */
	private static Map<String, String> notice(Store store, Infobus in) throws Reply.Failure {
		Map<String, String> notice = store.find("notices", "notify_id", in.param("notify_id"));
		if (notice == null) {
			throw new Reply.Failure("E25", "该通知不存在");
		}
		return notice;
	}

	/** 获取收到该通知（目标班级）的家长中读过（read）或没读过的. */
	private static List<Map<String, String>> recipients(Store store, Map<String, String> notice, boolean read) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> user : store.where("users", "role", "parent")) {
			if (targets(notice).contains(user.get("dept_id")) && (read(store, notice, user.get("uid")) != null) == read) {
				found.add(user);
			}
		}
		return found;
	}

	/** 获取该用户读该通知的记录，没读过时为 null. */
	private static Map<String, String> read(Store store, Map<String, String> notice, String uid) {
		for (Map<String, String> reading : store.where("notice_reads", "notify_id", notice.get("notify_id"))) {
			if (reading.get("uid").equals(uid)) {
				return reading;
			}
		}
		return null;
	}

	private static List<String> targets(Map<String, String> notice) {
		return Arrays.asList(notice.get("target_class_id_list").split("\\|"));
	}

	/** 获取老师任课的班级. */
	private static List<String> teachingClasses(Store store, Map<String, String> teacher) {
		List<String> classes = new ArrayList<String>();
		for (Map<String, String> teaching : store.where("teaching", "uid", teacher.get("uid"))) {
			classes.add(teaching.get("dept_id"));
		}
		return classes;
	}

	/** 获取通知图片的地址，正文通知为 "". */
	private static String image(SchoolServer server, Map<String, String> notice) {
		return notice.get("image").equals("") ? "" : server.url(notice.get("image"));
	}
}
