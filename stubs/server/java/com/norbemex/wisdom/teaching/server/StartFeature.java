package com.norbemex.wisdom.teaching.server;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 替代学校服务器（测试用）：启动与账号的交易，版本检查 app_startup、账号登录 user_login、
 * 手机登录 vcode_send_verification → vcode_user_login → 账号列表 ui_show vcode_query_user_account_list →
 * vcode_user_switch_account、个人信息 user_info_get 与修改 user_info_set（密码、联系电话、头像）、注销 user_logout.
 */
class StartFeature {
	static void register(final SchoolServer server) {
		final Store store = server.getStore();
		// 验证码核对过的手机号
		final Set<String> verified = ConcurrentHashMap.newKeySet();
		server.on("app_startup", in -> appStartup(server, in));
		server.on("user_login", in -> login(server, in));
		server.on("user_info_get", in -> userInfo(server, in));
		server.on("user_info_set", in -> userInfoSet(store, in));
		server.on("user_logout", in -> Reply.ok());
		server.on("vcode_send_verification", in -> {
			if (store.find("users", "phone", in.get("msisdn")) == null) {
				throw new Reply.Failure("E04", "该手机号没有绑定账号");
			}
			store.newCode(in.get("msisdn"));
			return Reply.ok();
		});
		server.on("vcode_user_login", in -> {
			String code = store.lastCode(in.get("user_msisdn"));
			if (code == null || !code.equals(in.get("verification_code"))) {
				throw new Reply.Failure("E09", "验证码错误");
			}
			verified.add(in.get("user_msisdn"));
			return Reply.ok();
		});
		server.onUIShow("vcode_query_user_account_list", in -> accounts(store, in, verified));
		server.on("vcode_user_switch_account", in -> {
			Map<String, String> user = store.find("users", "account", in.get("user_account"));
			if (user == null || !user.get("role").equals("teacher")) {
				throw new Reply.Failure("E01", "账号不存在");
			}
			checkPhone(store, in, verified, user.get("phone"));
			return identity(server, user, teaching(store, user.get("uid"), ""));
		});
	}

	/** 手机号须已核对过验证码，或是请求头里已登录用户的手机号. */
	private static void checkPhone(Store store, Infobus in, Set<String> verified, String msisdn) throws Reply.Failure {
		Map<String, String> current = store.find("users", "uid", in.get("yc_user_account_uid"));
		if (!verified.contains(msisdn) && (current == null || !current.get("phone").equals(msisdn))) {
			throw new Reply.Failure("E10", "请先用验证码登录");
		}
	}

	/** UserAccountSwitch：该手机号（空时为请求头用户的手机号）的教师账号，当前登录的一行 选择=Y. */
	private static Page accounts(Store store, Infobus in, Set<String> verified) throws Reply.Failure {
		String msisdn = in.param("msisdn").equals("") ? user(store, in).get("phone") : in.param("msisdn");
		checkPhone(store, in, verified, msisdn);
		Csv csv = new Csv("选择", "用户账号", "用户id", "用户姓名", "手机号码", "学校编号", "学校名称");
		for (Map<String, String> user : store.where("users", "phone", msisdn)) {
			if (user.get("role").equals("teacher")) {
				csv.row(user.get("uid").equals(in.get("yc_user_account_uid")) ? "Y" : "N", user.get("account"), user.get("uid"),
						user.get("name"), msisdn, user.get("school_id"),
						store.find("schools", "school_id", user.get("school_id")).get("school_name"));
			}
		}
		return new Page().data(csv);
	}

	/** 记下新密码、联系电话或头像（上传回执对应的文件）. */
	private static Reply userInfoSet(Store store, Infobus in) throws Reply.Failure {
		Map<String, String> user = user(store, in);
		if (!in.get("upload_receipt").equals("")) {
			String photo = store.uploadedFile(in.get("upload_receipt"));
			if (photo == null) {
				throw new Reply.Failure("E11", "上传的头像不存在");
			}
			user.put("photo", photo);
		}
		if (!in.get("user_password").equals("")) {
			user.put("password", in.get("user_password"));
		}
		if (!in.get("user_contact_phone").equals("")) {
			user.put("contact_phone", in.get("user_contact_phone"));
		}
		return Reply.ok();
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

	/** 请求头里用户的信息和联系电话（没有另设时是绑定的手机号）. */
	private static Reply userInfo(SchoolServer server, Infobus in) throws Reply.Failure {
		Map<String, String> user = user(server.getStore(), in);
		return identity(server, user, teaching(server.getStore(), user.get("uid"), in.get("yc_dept_id")))
				.put("user_contact_phone", user.containsKey("contact_phone") ? user.get("contact_phone") : user.get("phone"));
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
