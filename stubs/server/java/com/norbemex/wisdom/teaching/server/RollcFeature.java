package com.norbemex.wisdom.teaching.server;

import com.csvreader.CsvReader;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 替代学校服务器（测试用）：每日点名。rollc_teacher_index 给出当前班级的点名记录（新的在前，带迟到、早退、缺勤人数），
 * rollc_detail_info 给出一次点名里全班学生的结果（出勤为空），rollc_submit_rollc_result 由上传的班级照片和
 * 结果 CSV（只列没出勤的学生）记下一次新的点名，或改写当天自己点的那一次.
 */
class RollcFeature {
	private static final List<String> RESULTS = Arrays.asList("late", "equit", "miss");

	static void register(final SchoolServer server) {
		server.onUIShow("rollc_teacher_index", in -> index(server, in));
		server.onUIShow("rollc_detail_info", in -> detail(server, in));
		server.on("rollc_submit_rollc_result", in -> submit(server, in));
	}

	/** RollcHistory 行：照片地址、三种人数；当天自己点的可以修改（can_edit=Y）. */
	private static Page index(SchoolServer server, Infobus in) throws Reply.Failure {
		Store store = server.getStore();
		Map<String, String> me = StartFeature.user(store, in);
		Map<String, String> dept = dept(store, in.get("yc_dept_id"));
		List<Map<String, String>> calls = new ArrayList<Map<String, String>>(store.where("rollc", "dept_id", dept.get("dept_id")));
		calls.sort((a, b) -> b.get("rollc_time").compareTo(a.get("rollc_time")));
		Csv csv = new Csv("rollc_uid", "rollc_time", "img_url", "late_cnt", "equit_cnt", "miss_cnt", "can_edit",
				"cmd", "action", "action_parameter");
		for (Map<String, String> call : calls) {
			Map<String, String> row = new HashMap<String, String>(call);
			row.put("img_url", server.url(call.get("photo")));
			for (String result : RESULTS) {
				int count = 0;
				for (Map<String, String> mark : store.where("rollc_results", "rollc_uid", call.get("rollc_uid"))) {
					count += mark.get("rollc_result").equals(result) ? 1 : 0;
				}
				row.put(result + "_cnt", String.valueOf(count));
			}
			row.put("can_edit", editable(call, me) ? "Y" : "N");
			row.put("cmd", "ui_show");
			row.put("action", "rollc_detail_info");
			row.put("action_parameter", "rollc_uid=" + call.get("rollc_uid"));
			csv.row(row);
		}
		return new Page().attr("标题", dept.get("dept_name") + "点名").data(csv);
	}

	/** RollcDetail 行：这次点名所在班级的每个学生与其结果. */
	private static Page detail(SchoolServer server, Infobus in) throws Reply.Failure {
		Store store = server.getStore();
		StartFeature.user(store, in);
		Map<String, String> call = call(store, in.param("rollc_uid"));
		Csv csv = new Csv("user_account_uid", "user_name", "user_head_icon", "stu_code", "rollc_result");
		for (Map<String, String> student : store.where("users", "dept_id", call.get("dept_id"))) {
			if (student.get("role").equals("student")) {
				Map<String, String> row = new HashMap<String, String>();
				row.put("user_account_uid", student.get("uid"));
				row.put("user_name", student.get("name"));
				row.put("user_head_icon", student.get("photo").equals("") ? "" : server.url(student.get("photo")));
				row.put("stu_code", student.get("stu_code"));
				for (Map<String, String> mark : store.where("rollc_results", "rollc_uid", call.get("rollc_uid"))) {
					if (mark.get("user_account_uid").equals(student.get("uid"))) {
						row.put("rollc_result", mark.get("rollc_result"));
					}
				}
				csv.row(row);
			}
		}
		return new Page().attr("标题", call.get("rollc_time") + " 点名").data(csv);
	}

	/** 照片与结果都要已上传；没有 rollc_uid 时在当前班级新建一次点名，有时改写它的照片和结果. */
	private static Reply submit(SchoolServer server, Infobus in) throws Exception {
		Store store = server.getStore();
		Map<String, String> me = StartFeature.user(store, in);
		String photo = store.uploadedFile(in.get("upload_receipt_photo"));
		String results = store.uploadedFile(in.get("upload_receipt_csv"));
		if (photo == null || results == null) {
			throw new Reply.Failure("E31", "没有收到点名照片或结果");
		}
		List<Map<String, String>> marks = new ArrayList<Map<String, String>>();
		CsvReader reader = new CsvReader(new ByteArrayInputStream(store.file(results)), ',', Charset.forName("GBK"));
		reader.readHeaders();
		while (reader.readRecord()) {
			if (!RESULTS.contains(reader.get("rollc_result"))) {
				throw new Reply.Failure("E32", "点名结果不对：" + reader.get("rollc_result"));
			}
			Map<String, String> mark = new HashMap<String, String>();
			mark.put("user_account_uid", reader.get("user_account_uid"));
			mark.put("rollc_result", reader.get("rollc_result"));
			marks.add(mark);
		}
		Map<String, String> call;
		if (in.get("rollc_uid").equals("")) {
			call = new HashMap<String, String>();
			call.put("rollc_uid", store.nextId("rollc_"));
			call.put("dept_id", dept(store, in.get("yc_dept_id")).get("dept_id"));
			call.put("uid", me.get("uid"));
			call.put("rollc_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			store.insert("rollc", call);
		} else {
			call = call(store, in.get("rollc_uid"));
			if (!editable(call, me)) {
				throw new Reply.Failure("E33", "只能修改当天自己点的名");
			}
			synchronized (store) {
				store.rows("rollc_results").removeAll(store.where("rollc_results", "rollc_uid", call.get("rollc_uid")));
			}
		}
		call.put("photo", photo);
		for (Map<String, String> mark : marks) {
			mark.put("rollc_uid", call.get("rollc_uid"));
			store.insert("rollc_results", mark);
		}
		return Reply.ok();
	}

	private static boolean editable(Map<String, String> call, Map<String, String> me) {
		return call.get("uid").equals(me.get("uid"))
				&& call.get("rollc_time").startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
	}

	private static Map<String, String> call(Store store, String rollcUid) throws Reply.Failure {
		Map<String, String> call = store.find("rollc", "rollc_uid", rollcUid);
		if (call == null) {
			throw new Reply.Failure("E34", "没有这次点名");
		}
		return call;
	}

	private static Map<String, String> dept(Store store, String deptId) throws Reply.Failure {
		Map<String, String> dept = store.find("depts", "dept_id", deptId);
		if (dept == null) {
			throw new Reply.Failure("E06", "请先选择班级");
		}
		return dept;
	}
}
