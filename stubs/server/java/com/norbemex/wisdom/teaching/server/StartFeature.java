package com.norbemex.wisdom.teaching.server;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 替代学校服务器（测试用）：启动与登录的交易，版本检查 app_startup、账号登录 user_login、
 * 发验证码 vcode_send_verification、个人信息 user_info_get.
 */
class StartFeature {
	static void register(final SchoolServer server) {
		final Store store = server.getStore();
		server.on("app_startup", in -> appStartup(server, in));
		server.on("user_login", in -> login(server, in));
		server.on("user_info_get", in -> userInfo(server, in));
		server.on("vcode_send_verification", in -> {
			if (store.find("users", "phone", in.get("msisdn")) == null) {
				throw new Reply.Failure("E04", "该手机号没有绑定账号");
			}
			store.newCode(in.get("msisdn"));
			return Reply.ok();
		});
	}

	/** 客户端的版本比 app_release 表里最新的低时才提示升级. */
	private static Reply appStartup(SchoolServer server, Infobus in) {
		List<Map<String, String>> releases = server.getStore().rows("app_release");
		Map<String, String> latest = releases.get(releases.size() - 1);
		String version = in.get("app_version").equals("") ? in.get("from_client_version") : in.get("app_version");
		if (!older(version, latest.get("appv"))) {
			return Reply.ok().put("upg", "none");
		}
		return Reply.ok().put("upg", latest.get("upg")).put("appv", latest.get("appv"))
				.put("detail", latest.get("detail")).put("url", server.url(latest.get("url")));
	}

	/** 按点分的数字比较版本，如 1.2 比 1.10 低. */
	static boolean older(String version, String than) {
		String[] a = version.split("\\."), b = than.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int d = number(a, i) - number(b, i);
			if (d != 0) {
				return d < 0;
			}
		}
		return false;
	}

	private static int number(String[] parts, int i) {
		String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
		return digits.equals("") ? 0 : Integer.parseInt(digits);
	}

	/** 教师（或校长）账号且密码相符才登录. */
	private static Reply login(SchoolServer server, Infobus in) throws Reply.Failure {
		Map<String, String> user = server.getStore().find("users", "account", in.get("user_account"));
		if (user == null || !user.get("role").matches("teacher|headmaster")) {
			throw new Reply.Failure("E01", "账号不存在");
		}
		if (!user.get("password").equals(in.get("user_password"))) {
			throw new Reply.Failure("E02", "密码错误");
		}
		return identity(server, user, teaching(server.getStore(), user.get("uid"), ""))
				.put("asaf_token", UUID.randomUUID().toString().replace("-", ""));
	}

	/** 请求头里用户的信息和联系电话. */
	private static Reply userInfo(SchoolServer server, Infobus in) throws Reply.Failure {
		Map<String, String> user = user(server.getStore(), in);
		return identity(server, user, teaching(server.getStore(), user.get("uid"), in.get("yc_dept_id")))
				.put("user_contact_phone", user.get("phone"));
	}

	/** 获取请求头 yc_user_account_uid 的用户. */
	static Map<String, String> user(Store store, Infobus in) throws Reply.Failure {
		Map<String, String> user = store.find("users", "uid", in.get("yc_user_account_uid"));
		if (user == null) {
			throw new Reply.Failure("E03", "用户不存在，请重新登录");
		}
		return user;
	}

	/** 获取教师在该班的任课行；不教该班时取第一行，没有任课时为 null. */
	static Map<String, String> teaching(Store store, String uid, String deptId) {
		List<Map<String, String>> rows = store.where("teaching", "uid", uid);
		for (Map<String, String> row : rows) {
			if (row.get("dept_id").equals(deptId)) {
				return row;
			}
		}
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** 用户及其学校、班级、课程的字段（登录、切换账号、切换班级都这样答）. */
	static Reply identity(SchoolServer server, Map<String, String> user, Map<String, String> teaching) {
		Store store = server.getStore();
		Map<String, String> school = store.find("schools", "school_id", user.get("school_id"));
		String deptId = teaching != null ? teaching.get("dept_id") : user.get("dept_id");
		Map<String, String> dept = store.find("depts", "dept_id", deptId);
		Map<String, String> course = teaching != null ? store.find("courses", "course_id", teaching.get("course_id")) : null;
		String photo = user.get("photo").equals("") ? "" : server.url(user.get("photo"));
		return Reply.ok().put("user_name", user.get("name")).put("user_account_uid", user.get("uid"))
				.put("photo_icon_url", photo).put("photo_raw_url", photo)
				.put("school_id", school.get("school_id")).put("school_name", school.get("school_name"))
				.put("dept_id", deptId).put("dept_name", dept != null ? dept.get("dept_name") : "")
				.put("teach_course_id", course != null ? course.get("course_id") : "")
				.put("teach_course_name", course != null ? course.get("course_name") : "");
	}
}
