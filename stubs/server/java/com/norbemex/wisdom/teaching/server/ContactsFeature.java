package com.norbemex.wisdom.teaching.server;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 替代学校服务器（测试用）：通讯录。chat_addr_book_query 给出当前班级的教师（user_role=teacher）
 * 或学生（user_role=parent，点开是其家长），按姓名拼音排序；user_info_query_other 给出一个人的资料卡：
 * 头像姓名、资料行（电话可拨）、个人相册的照片条与入口.
 */
class ContactsFeature {
	static void register(final SchoolServer server) {
		server.onUIShow("chat_addr_book_query", in -> addrBook(server, in));
		server.onUIShow("user_info_query_other", in -> userCard(server, in));
	}

	/** ChatContactInfo 行；家长页一行是一个学生，user_account_uid 为学生的 uid. */
	private static Page addrBook(SchoolServer server, Infobus in) throws Reply.Failure {
		Store store = server.getStore();
		StartFeature.user(store, in);
		String deptId = in.get("yc_dept_id");
		Map<String, String> dept = store.find("depts", "dept_id", deptId);
		if (dept == null) {
			throw new Reply.Failure("E06", "请先选择班级");
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		String title;
		if (in.param("user_role").equals("teacher")) {
			title = dept.get("dept_name") + "的老师";
			for (Map<String, String> teaching : store.where("teaching", "dept_id", deptId)) {
				Map<String, String> row = contact(server, store.find("users", "uid", teaching.get("uid")), "teacher");
				row.put("teacher_course", store.find("courses", "course_id", teaching.get("course_id")).get("course_name"));
				rows.add(row);
			}
		} else if (in.param("user_role").equals("parent")) {
			title = dept.get("dept_name") + "的学生";
			for (Map<String, String> student : store.where("users", "dept_id", deptId)) {
				if (student.get("role").equals("student")) {
					rows.add(contact(server, student, "parent"));
				}
			}
		} else {
			throw new Reply.Failure("E07", "没有这类联系人：" + in.param("user_role"));
		}
		rows.sort((a, b) -> pinyin(a.get("user_name")).compareTo(pinyin(b.get("user_name"))));
		Csv csv = new Csv("icon", "user_name", "user_role", "user_account_uid", "teacher_course", "stu_code");
		for (Map<String, String> row : rows) {
			csv.row(row);
		}
		return new Page().attr("标题", title).data(csv);
	}

	private static Map<String, String> contact(SchoolServer server, Map<String, String> user, String role) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("icon", photo(server, user));
		row.put("user_name", user.get("name"));
		row.put("user_role", role);
		row.put("user_account_uid", user.get("uid"));
		row.put("stu_code", user.get("stu_code"));
		return row;
	}

	/** 姓名的拼音（每字取第一个读音），非汉字原样. */
	private static String pinyin(String name) {
		StringBuilder sb = new StringBuilder();
		for (char c : name.toCharArray()) {
			String[] readings = PinyinHelper.toHanyuPinyinStringArray(c);
			sb.append(readings != null && readings.length > 0 ? readings[0] : String.valueOf(c).toLowerCase());
		}
		return sb.toString();
	}

	/** 教师（teacher_uid）或学生（stu_uid，卡片是其家长的）的资料卡. */
	private static Page userCard(SchoolServer server, Infobus in) throws Reply.Failure {
		Store store = server.getStore();
		Map<String, String> me = StartFeature.user(store, in);
		boolean teacher = !in.param("teacher_uid").equals("");
		Map<String, String> user = store.find("users", "uid", teacher ? in.param("teacher_uid") : in.param("stu_uid"));
		if (user == null || !user.get("role").equals(teacher ? "teacher" : "student")) {
			throw new Reply.Failure("E08", "没有这个用户");
		}
		Csv lines = new Csv("title", "content", "is_msisdn");
		Map<String, String> card = user;
		if (teacher) {
			lines.row("学校", store.find("schools", "school_id", user.get("school_id")).get("school_name"), "N");
			for (Map<String, String> teaching : store.where("teaching", "uid", user.get("uid"))) {
				lines.row("任教", store.find("depts", "dept_id", teaching.get("dept_id")).get("dept_name")
						+ " " + store.find("courses", "course_id", teaching.get("course_id")).get("course_name"), "N");
			}
		} else {
			lines.row("学生", user.get("name"), "N").row("学号", user.get("stu_code"), "N")
					.row("班级", store.find("depts", "dept_id", user.get("dept_id")).get("dept_name"), "N");
			Map<String, String> parent = store.find("users", "child_uid", user.get("uid"));
			card = parent != null ? parent : user;
		}
		if (!card.get("phone").equals("")) {
			lines.row("手机", card.get("phone"), "Y");
		}
		// 没有家长账号的学生不能发消息
		String uid = card.get("role").equals("student") ? "" : card.get("uid");
		Csv head = new Csv("key", "value")
				.row("photo_icon_url", photo(server, card)).row("user_name", card.get("name"))
				.row("user_role", teacher ? "teacher" : "parent").row("user_account_uid", uid);
		Csv photos = new Csv("cphoto");
		for (String picture : albumPhotos(store, card.get("uid"))) {
			photos.row(server.url(picture));
		}
		return new Page().attr("标题", teacher ? "老师资料" : user.get("name") + "的家长")
				.attr("个人相册_cmd", "ui_show").attr("个人相册_action", "jxt_cphoto_album_list")
				.attr("个人相册_action_parameter", "user_uid=" + card.get("uid"))
				.attr("禁用发送信息按钮", uid.equals("") || uid.equals(me.get("uid")) ? "Y" : "N")
				.data(head).data(lines).data(photos);
	}

	/** 用户各相册（AlbumFeature 的表）的照片，新的相册在前，最多 9 张. */
	private static List<String> albumPhotos(Store store, String uid) {
		List<Map<String, String>> albums = new ArrayList<Map<String, String>>(store.where("albums", "user_uid", uid));
		Collections.reverse(albums);
		albums.sort((a, b) -> b.get("create_time").compareTo(a.get("create_time")));
		List<String> pictures = new ArrayList<String>();
		for (Map<String, String> album : albums) {
			for (Map<String, String> photo : store.where("album_photos", "photoalbum_uid", album.get("photoalbum_uid"))) {
				if (pictures.size() < 9) {
					pictures.add(photo.get("picture"));
				}
			}
		}
		return pictures;
	}

	private static String photo(SchoolServer server, Map<String, String> user) {
		return user.get("photo").equals("") ? "" : server.url(user.get("photo"));
	}
}
