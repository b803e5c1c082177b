package com.norbemex.wisdom.teaching.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 替代学校服务器（测试用）：试卷与试题、失分名单、讲解视频。一场考试的小题 ui_show emark_tqv_ques_list（paper_uid=…，
 * 考试列表的“试题”按钮）；一道题的内容 emark_tqv_ques_content_query 与修改 emark_tqv_ques_content_update
 * （题目内容、标准答案改 score_questions 的 content、answer；答题指导、评分指导、各部分的图片、讲解视频与封面记在
 * score_contents；图片、视频是先上传的文件的回执，视频分成几段就有几个回执，以 | 分隔）；一道题各学生的得分与看
 * 讲解视频的情况 emark_tqv_stu_score_list（paper_uid=…&ques_uid=…，score_video_views 每行是一次观看）.
 */
class PaperFeature {
	/** 题目的四部分，各有文字和一张图片（键加 _image）. */
	private static final String[] KEYS = { "ques_content", "standard_answer", "answer_guide", "score_guide" };
	private static final String[] TITLES = { "题目内容", "标准答案", "答题指导", "评分指导" };
	/** 前两部分的文字是 score_questions 的这两列. */
	private static final String[] COLUMNS = { "content", "answer" };
	/** 讲解视频与它的封面. */
	private static final String VIDEO = "qvideo_video", SCREEN = "qvideo_screen_image";

	static void register(final SchoolServer server) {
		final Store store = server.getStore();
		server.onUIShow("emark_tqv_ques_list", in -> questions(store, in));
		server.onUIShow("emark_tqv_ques_content_query", in -> content(server, in));
		server.on("emark_tqv_ques_content_update", in -> update(store, in));
		server.onUIShow("emark_tqv_stu_score_list", in -> students(server, in));
	}

	/** 试卷的每道题：满分、平均分、得分率、满分人数，得满分、部分分、零分的人数，有没有讲解视频. */
	private static Page questions(Store store, Infobus in) throws Reply.Failure {
		StartFeature.user(store, in);
		Map<String, String> paper = ScoreFeature.paper(store, in);
		Csv csv = new Csv("题号", "标题", "满分", "平均分", "得分率", "人数", "颜色占比", "内环颜色", "精讲视频", "ques_uid");
		for (Map<String, String> ques : store.where("score_questions", "paper_uid", paper.get("paper_uid"))) {
			int full = Integer.parseInt(ques.get("full_score"));
			List<Integer> scores = scores(store, ques);
			double average = scores.stream().mapToInt(Integer::intValue).average().orElse(0);
			csv.row(ques.get("ques_no"), ques.get("title"), ques.get("full_score"), ScoreFeature.average(scores),
					String.format(Locale.ROOT, "%.1f%%", average * 100 / full),
					"满分 " + Collections.frequency(scores, full) + " 人，共 " + scores.size() + " 人",
					ScoreFeature.shares(scores, full), "", video(store, ques).equals("") ? "N" : "Y", ques.get("ques_uid"));
		}
		return new Page().attr("标题", paper.get("name")).data(csv);
	}

	/** 一道题的四部分文字与图片，讲解视频的封面与各段的地址（以 | 分隔）. */
	private static Page content(SchoolServer server, Infobus in) throws Reply.Failure {
		Store store = server.getStore();
		Map<String, String> ques = question(store, in.param("paper_uid"), in.param("ques_uid"));
		Csv csv = new Csv("ques_content_key", "title", "content_text", "visit_url");
		for (int i = 0; i < KEYS.length; i++) {
			Map<String, String> row = row(store, ques, KEYS[i]);
			csv.row(KEYS[i], TITLES[i], i < COLUMNS.length ? ques.get(COLUMNS[i]) : row == null ? "" : row.get("content_text"), "");
		}
		for (int i = 0; i < KEYS.length; i++) {
			csv.row(KEYS[i] + "_image", TITLES[i], "", urls(server, ques, KEYS[i] + "_image"));
		}
		csv.row(SCREEN, "讲解视频", "", urls(server, ques, SCREEN)).row(VIDEO, "讲解视频", "", urls(server, ques, VIDEO));
		return new Page().attr("标题", "第" + ques.get("ques_no") + "题 " + ques.get("title")).data(csv);
	}

	/** 改一部分的文字，或换上传的图片、讲解视频（各段）、封面. */
	private static Reply update(Store store, Infobus in) throws Reply.Failure {
		StartFeature.user(store, in);
		Map<String, String> ques = question(store, in.get("paper_uid"), in.get("ques_uid"));
		String key = in.get("ques_content_key");
		int text = Arrays.asList(KEYS).indexOf(key);
		String value = in.get("content_text");
		if (text < 0) {
			if (!key.equals(VIDEO) && !key.equals(SCREEN) && !Arrays.asList(KEYS).contains(key.replaceFirst("_image$", ""))) {
				throw new Reply.Failure("E74", "没有这部分内容");
			}
			List<String> files = new ArrayList<String>();
			for (String receipt : in.get("upload_receipt").split("\\|")) {
				if (store.uploadedFile(receipt) == null) {
					throw new Reply.Failure("E75", "文件没有上传");
				}
				files.add(store.uploadedFile(receipt));
			}
			value = String.join("|", files);
		}
		synchronized (store) {
			if (text >= 0 && text < COLUMNS.length) {
				ques.put(COLUMNS[text], value);
				return Reply.ok();
			}
			Map<String, String> row = row(store, ques, key);
			if (row == null) {
				row = new LinkedHashMap<String, String>();
				row.put("ques_uid", ques.get("ques_uid"));
				row.put("ques_content_key", key);
				row.put("content_text", "");
				row.put("file", "");
				store.insert("score_contents", row);
			}
			row.put(text >= 0 ? "content_text" : "file", value);
		}
		return Reply.ok();
	}

	/** 各学生这道题的得分（低的在前），看讲解视频的总时长与次数；模板属性是这道题的满分、有没有讲解视频. */
	private static Page students(SchoolServer server, Infobus in) throws Reply.Failure {
		Store store = server.getStore();
		Map<String, String> ques = question(store, in.param("paper_uid"), in.param("ques_uid"));
		List<Map<String, String>> fillins = store.where("score_fillins", "ques_uid", ques.get("ques_uid"));
		fillins.sort((a, b) -> Integer.parseInt(a.get("score")) - Integer.parseInt(b.get("score")));
		Csv csv = new Csv("头像", "姓名", "得分", "查看视频时长", "观看次数");
		for (Map<String, String> fillin : fillins) {
			Map<String, String> student = store.find("users", "uid", fillin.get("stu_uid"));
			int seconds = 0, views = 0;
			for (Map<String, String> view : store.where("score_video_views", "stu_uid", fillin.get("stu_uid"))) {
				if (view.get("ques_uid").equals(ques.get("ques_uid"))) {
					seconds += Integer.parseInt(view.get("play_seconds"));
					views++;
				}
			}
			csv.row(server.url(student.get("photo")), student.get("name"), fillin.get("score"),
					views == 0 ? "" : seconds / 60 + "分" + seconds % 60 + "秒", String.valueOf(views));
		}
		return new Page().attr("标题", "第" + ques.get("ques_no") + "题 " + ques.get("title")).attr("总分", ques.get("full_score"))
				.attr("视频", video(store, ques).equals("") ? "N" : "Y").data(csv);
	}

	/** 获取试卷里的一道题. */
	private static Map<String, String> question(Store store, String paperUid, String quesUid) throws Reply.Failure {
		Map<String, String> ques = store.find("score_questions", "ques_uid", quesUid);
		if (ques == null || !ques.get("paper_uid").equals(paperUid)) {
			throw new Reply.Failure("E72", "没有这道题");
		}
		return ques;
	}

	private static List<Integer> scores(Store store, Map<String, String> ques) {
		List<Integer> scores = new ArrayList<Integer>();
		for (Map<String, String> fillin : store.where("score_fillins", "ques_uid", ques.get("ques_uid"))) {
			scores.add(Integer.parseInt(fillin.get("score")));
		}
		return scores;
	}

	/** 获取这道题在 score_contents 里该部分的一行，没有时为 null. */
	private static Map<String, String> row(Store store, Map<String, String> ques, String key) {
		for (Map<String, String> row : store.where("score_contents", "ques_uid", ques.get("ques_uid"))) {
			if (row.get("ques_content_key").equals(key)) {
				return row;
			}
		}
		return null;
	}

	/** 获取这道题讲解视频各段的文件名（以 | 分隔），没有时为 "". */
	static String video(Store store, Map<String, String> ques) {
		Map<String, String> row = row(store, ques, VIDEO);
		return row == null ? "" : row.get("file");
	}

	/** 该部分的文件的地址，以 | 分隔；没有时为 "". */
	private static String urls(SchoolServer server, Map<String, String> ques, String key) {
		Map<String, String> row = row(server.getStore(), ques, key);
		List<String> urls = new ArrayList<String>();
		for (String file : row == null || row.get("file").equals("") ? new String[0] : row.get("file").split("\\|")) {
			urls.add(server.url(file));
		}
		return String.join("|", urls);
	}
}
