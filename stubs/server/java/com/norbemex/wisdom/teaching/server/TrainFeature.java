package com.norbemex.wisdom.teaching.server;

import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 替代学校服务器（测试用）：培训测验。当前班级的测验 ui_show txt_train_list（截止晚的在前）→ 一次测验的菜单
 * txt_exam_enter → 试卷 txt_exam_download_paper（答 paper_csv_url）、学生成绩 txt_class_score_rank / _by_name / _miss、
 * 班级的知识点 txt_class_score_kbnode 与试题 txt_class_score_ques 分析（exam_uid=…）；一名学生的成绩 txt_fillin_summary、
 * 各题 txt_fillin_ques_list → txt_fillin_ques_detail、知识点 txt_fillin_kbnode（exam_uid=…&stu_uid=…）→ 讲解
 * txt_lecture_play_intro（lecture_uid=…）；看完讲解视频 txt_lecture_play_report 记进 train_plays 表.
 * 学生答对一题（答案与 train_questions 的相同，多选按选项位置以 | 分隔）得该题分数，否则得 0 分.
 */
class TrainFeature {
	/** 答对、答错的颜色. */
	private static final String RIGHT = "27ae60", WRONG = "e74c3c";

	static void register(final SchoolServer server) {
		final Store store = server.getStore();
		server.onUIShow("txt_train_list", in -> trainList(server, in));
		server.onUIShow("txt_exam_enter", in -> examMenu(store, in));
		server.on("txt_exam_download_paper", in -> paper(server, in));
		server.onUIShow("txt_class_score_rank", in -> ranking(server, in, false));
		server.onUIShow("txt_class_score_by_name", in -> ranking(server, in, true));
		server.onUIShow("txt_class_score_miss", in -> missing(server, in));
		server.onUIShow("txt_class_score_kbnode", in -> classAnalysis(store, in, true));
		server.onUIShow("txt_class_score_ques", in -> classAnalysis(store, in, false));
		server.onUIShow("txt_fillin_summary", in -> summary(store, in));
		server.onUIShow("txt_fillin_ques_list", in -> questionList(store, in));
		server.onUIShow("txt_fillin_ques_detail", in -> questionDetail(server, in));
		server.onUIShow("txt_fillin_kbnode", in -> knowledge(server, in));
		server.onUIShow("txt_lecture_play_intro", in -> lecture(server, in));
		server.on("txt_lecture_play_report", in -> playReport(store, in));
	}

	/** 当前班级的测验：交卷人数未满时状态为 training（显示沙漏）. */
	private static Page trainList(SchoolServer server, Infobus in) throws Reply.Failure {
		Store store = server.getStore();
		StartFeature.user(store, in);
		List<Map<String, String>> exams = store.where("train_exams", "dept_id", in.get("yc_dept_id"));
		exams.sort((a, b) -> b.get("deadline").compareTo(a.get("deadline")));
		Csv csv = new Csv("icon", "title", "train_uid", "course_name", "status_text", "status_icon_type", "time_limit_desc",
				"cmd", "action", "action_parameter");
		for (Map<String, String> exam : exams) {
			int done = totals(store, exam).size(), all = students(store, exam).size();
			csv.row(server.url(exam.get("icon")), exam.get("title"), exam.get("exam_uid"),
					store.find("courses", "course_id", exam.get("course_id")).get("course_name"),
					done < all ? "已交 " + done + "/" + all + " 人" : "已全部交卷", done < all ? "training" : "",
					"截止：" + exam.get("deadline"), "ui_show", "txt_exam_enter", "exam_uid=" + exam.get("exam_uid"));
		}
		return new Page().data(csv);
	}

	/** 一次测验的菜单：试卷一组，班级成绩一组. */
	private static Page examMenu(Store store, Infobus in) throws Reply.Failure {
		Map<String, String> exam = exam(store, in);
		String uid = exam.get("exam_uid");
		Csv csv = new Csv("group", "icon", "title", "sub_title", "exam_uid", "cmd", "action", "action_parameter");
		csv.row("试卷", "", "查看试卷", "", uid, "ui_show", "txt_exam_download_paper", "exam_uid=" + uid);
		csv.row("班级成绩", "", "学生答题情况", "", uid, "ui_show", "txt_class_score_detail_bar", "exam_uid=" + uid);
		csv.row("", "", "知识点分析", "", uid, "ui_show", "txt_class_score_kbnode", "exam_uid=" + uid);
		csv.row("", "", "试题分析", "", uid, "ui_show", "txt_class_score_ques", "exam_uid=" + uid);
		return new Page().attr("标题", exam.get("title")).data(csv);
	}

	/** 试卷 CSV：题干（层级 1、没有选项）与其下的小题（层级 2），答案是选项序号. */
	private static Reply paper(SchoolServer server, Infobus in) throws Exception {
		Store store = server.getStore();
		Map<String, String> exam = store.find("train_exams", "exam_uid", in.get("exam_uid"));
		if (exam == null) {
			throw new Reply.Failure("E80", "没有这次测验");
		}
		Csv csv = new Csv("层级", "标识", "试题内容", "媒体文件", "题型", "分数", "答案", "选项1", "选项2", "选项3", "选项4");
		for (Map<String, String> ques : store.where("train_questions", "exam_uid", exam.get("exam_uid"))) {
			csv.row(ques.get("level"), ques.get("ques_uid"), ques.get("content"),
					ques.get("media").equals("") ? "" : server.url(ques.get("media")), ques.get("type"), ques.get("score"),
					ques.get("answer"), ques.get("option1"), ques.get("option2"), ques.get("option3"), ques.get("option4"));
		}
		return Reply.ok().put("paper_csv_url", server.csv("paper_" + exam.get("exam_uid") + ".csv", csv));
	}

	/** 交了卷的学生，按分数（名次）或按姓名的拼音；行打开该生的成绩. */
	private static Page ranking(SchoolServer server, Infobus in, boolean byName) throws Reply.Failure {
		Store store = server.getStore();
		Map<String, String> exam = exam(store, in);
		Map<String, Integer> totals = totals(store, exam);
		List<String> students = new ArrayList<String>(totals.keySet());
		Collator collator = Collator.getInstance(Locale.CHINA);
		students.sort(byName ? (a, b) -> collator.compare(name(store, a), name(store, b)) : (a, b) -> totals.get(b) - totals.get(a));
		Csv csv = new Csv("rank_icon", "rank_pos", "head_icon", "stu_name", "score", "cmd", "action", "action_parameter");
		for (String stu : students) {
			int rank = 1;
			for (int score : totals.values()) {
				rank += score > totals.get(stu) ? 1 : 0;
			}
			csv.row("", String.valueOf(rank), server.url(store.find("users", "uid", stu).get("photo")), name(store, stu),
					String.valueOf(totals.get(stu)), "ui_show", "txt_fillin_summary",
					"exam_uid=" + exam.get("exam_uid") + "&stu_uid=" + stu);
		}
		return new Page().data(csv);
	}

	/** 班里还没交卷的学生. */
	private static Page missing(SchoolServer server, Infobus in) throws Reply.Failure {
		Store store = server.getStore();
		Map<String, String> exam = exam(store, in);
		Map<String, Integer> totals = totals(store, exam);
		Csv csv = new Csv("rank_icon", "rank_pos", "head_icon", "stu_name", "score", "cmd", "action", "action_parameter");
		for (Map<String, String> user : students(store, exam)) {
			if (!totals.containsKey(user.get("uid"))) {
				csv.row("", "", server.url(user.get("photo")), user.get("name"), "", "", "", "");
			}
		}
		return new Page().data(csv);
	}

	/** 全班每个知识点（或每道题）的满分、平均分、得分率；四列时客户端把表头当第一行. */
	private static Page classAnalysis(Store store, Infobus in, boolean byKnowledge) throws Reply.Failure {
		Map<String, String> exam = exam(store, in);
		int students = totals(store, exam).size();
		Map<String, int[]> rows = new LinkedHashMap<String, int[]>();
		int no = 0;
		for (Map<String, String> ques : questions(store, exam)) {
			String key = byKnowledge ? store.find("train_lectures", "lecture_uid", ques.get("lecture_uid")).get("kbn_name")
					: "第" + (++no) + "题（" + ques.get("type") + "）";
			int[] sums = rows.containsKey(key) ? rows.get(key) : new int[2];
			sums[0] += Integer.parseInt(ques.get("score"));
			for (Map<String, String> fillin : store.where("train_fillins", "ques_uid", ques.get("ques_uid"))) {
				sums[1] += score(ques, fillin);
			}
			rows.put(key, sums);
		}
		Csv csv = new Csv(byKnowledge ? "知识点" : "题目", "总分", "平均分", "得分率");
		for (Map.Entry<String, int[]> row : rows.entrySet()) {
			int full = row.getValue()[0], got = row.getValue()[1];
			csv.row(row.getKey(), String.valueOf(full), average(got, students),
					(students == 0 ? 0 : Math.round(got * 100.0 / students / full)) + "%");
		}
		return new Page().attr("标题", exam.get("title")).data(csv);
	}

	/** 一名学生的得分、名次与对错题数. */
	private static Page summary(Store store, Infobus in) throws Reply.Failure {
		Map<String, String> exam = exam(store, in);
		Map<String, Integer> totals = totals(store, exam);
		String stu = student(totals, in);
		int full = 0, right = 0, rank = 1, sum = 0;
		List<Map<String, String>> questions = questions(store, exam);
		for (Map<String, String> ques : questions) {
			full += Integer.parseInt(ques.get("score"));
			Map<String, String> fillin = fillin(store, ques, stu);
			right += fillin != null && score(ques, fillin) > 0 ? 1 : 0;
		}
		for (int score : totals.values()) {
			rank += score > totals.get(stu) ? 1 : 0;
			sum += score;
		}
		return new Page().attr("标题", name(store, stu) + "的成绩")
				.attr("测试成绩", exam.get("title") + "：<font color='#" + RIGHT + "'>" + totals.get(stu) + "</font> / " + full + " 分")
				.attr("成绩汇总", "答对 " + right + " 题，答错 " + (questions.size() - right) + " 题；班级第 " + rank + " 名，班级平均 "
						+ average(sum, totals.size()) + " 分");
	}

	/** 该生每道题的得分与全班平均分，答对绿色、答错红色；行打开这道题. */
	private static Page questionList(Store store, Infobus in) throws Reply.Failure {
		Map<String, String> exam = exam(store, in);
		Map<String, Integer> totals = totals(store, exam);
		String stu = student(totals, in);
		Csv csv = new Csv("题目", "总分", "你的得分", "平均分", "#font_color", "cmd", "action", "action_parameter");
		int no = 0;
		for (Map<String, String> ques : questions(store, exam)) {
			Map<String, String> fillin = fillin(store, ques, stu);
			int score = fillin == null ? 0 : score(ques, fillin), sum = 0;
			for (Map<String, String> other : store.where("train_fillins", "ques_uid", ques.get("ques_uid"))) {
				sum += score(ques, other);
			}
			csv.row("第" + (++no) + "题（" + ques.get("type") + "）", ques.get("score"), String.valueOf(score),
					average(sum, totals.size()), score > 0 ? RIGHT : WRONG, "ui_show", "txt_fillin_ques_detail",
					in.get("action_parameter") + "&ques_uid=" + ques.get("ques_uid"));
		}
		return new Page().attr("标题", name(store, stu) + " " + exam.get("title")).data(csv);
	}

	/** 一道题：（题干、）题目与选项、正确答案、该生的答案与得分、全班答对人数. */
	private static Page questionDetail(SchoolServer server, Infobus in) throws Reply.Failure {
		Store store = server.getStore();
		Map<String, String> exam = exam(store, in);
		Map<String, Integer> totals = totals(store, exam);
		String stu = student(totals, in);
		Map<String, String> ques = store.find("train_questions", "ques_uid", in.param("ques_uid"));
		if (ques == null || !ques.get("exam_uid").equals(exam.get("exam_uid"))) {
			throw new Reply.Failure("E82", "没有这道题");
		}
		String text = ques.get("content"), media = ques.get("media");
		if (ques.get("level").equals("2")) {
			// 小题带上它前面最近的题干
			for (Map<String, String> other : store.where("train_questions", "exam_uid", exam.get("exam_uid"))) {
				if (other == ques) {
					break;
				}
				if (other.get("type").equals("")) {
					text = other.get("content") + "\n" + ques.get("content");
					media = other.get("media");
				}
			}
		}
		for (int i = 1; i <= 4 && !ques.get("option" + i).equals(""); i++) {
			text += "\n" + (char) ('A' + i - 1) + ". " + ques.get("option" + i);
		}
		Map<String, String> fillin = fillin(store, ques, stu);
		int right = 0;
		for (Map<String, String> other : store.where("train_fillins", "ques_uid", ques.get("ques_uid"))) {
			right += score(ques, other) > 0 ? 1 : 0;
		}
		Csv csv = new Csv("bar_color", "bar_text", "font_color", "image_url")
				.row("e3f2fd", ques.get("type") + "（" + ques.get("score") + "分）\n" + text, "0d47a1", media.equals("") ? "" : server.url(media))
				.row("e8f5e9", "正确答案：" + letters(ques, ques.get("answer")), "1b5e20", "")
				.row("fff3e0", name(store, stu) + "的答案：" + (fillin == null ? "未答" : letters(ques, fillin.get("answer"))) + "，得 "
						+ (fillin == null ? 0 : score(ques, fillin)) + " 分；全班答对 " + right + "/" + totals.size() + " 人", "bf360c", "");
		return new Page().attr("标题", "答题详情").data(csv);
	}

	/** 该生每个知识点的得分率（五星制）；行打开该知识点的讲解. */
	private static Page knowledge(SchoolServer server, Infobus in) throws Reply.Failure {
		Store store = server.getStore();
		Map<String, String> exam = exam(store, in);
		String stu = student(totals(store, exam), in);
		Map<String, int[]> points = new LinkedHashMap<String, int[]>();
		for (Map<String, String> ques : questions(store, exam)) {
			int[] sums = points.containsKey(ques.get("lecture_uid")) ? points.get(ques.get("lecture_uid")) : new int[2];
			Map<String, String> fillin = fillin(store, ques, stu);
			sums[0] += Integer.parseInt(ques.get("score"));
			sums[1] += fillin == null ? 0 : score(ques, fillin);
			points.put(ques.get("lecture_uid"), sums);
		}
		Csv csv = new Csv("icon", "title", "sub_title", "star_cnt", "num_tips", "cmd", "action", "action_parameter");
		for (Map.Entry<String, int[]> point : points.entrySet()) {
			Map<String, String> lecture = store.find("train_lectures", "lecture_uid", point.getKey());
			int full = point.getValue()[0], got = point.getValue()[1];
			csv.row(server.url(lecture.get("icon")), lecture.get("kbn_name"), lecture.get("title"), String.valueOf(got * 5 / full),
					"得分 " + got + "/" + full, "ui_show", "txt_lecture_play_intro", "lecture_uid=" + point.getKey());
		}
		return new Page().attr("标题", name(store, stu) + "的知识点").data(csv);
	}

	/** 知识点讲解：说明、讲解视频（没有视频时视频地址为空）. */
	private static Page lecture(SchoolServer server, Infobus in) throws Reply.Failure {
		Map<String, String> lecture = server.getStore().find("train_lectures", "lecture_uid", in.param("lecture_uid"));
		if (lecture == null) {
			throw new Reply.Failure("E83", "没有这个知识点讲解");
		}
		return new Page().attr("标题", lecture.get("kbn_name")).attr("知识点", lecture.get("title"))
				.attr("小说明", lecture.get("summary")).attr("大说明", lecture.get("explain"))
				.attr("视频地址", lecture.get("video").equals("") ? "" : server.url(lecture.get("video")))
				.attr("lecture_uid", lecture.get("lecture_uid")).attr("视频图标", server.url(lecture.get("icon")));
	}

	/** 记下谁看了哪个讲解视频、看了多久（客户端报的是毫秒）. */
	private static Reply playReport(Store store, Infobus in) throws Reply.Failure {
		Map<String, String> user = StartFeature.user(store, in);
		if (store.find("train_lectures", "lecture_uid", in.get("lecture_uid")) == null) {
			throw new Reply.Failure("E83", "没有这个知识点讲解");
		}
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("lecture_uid", in.get("lecture_uid"));
		row.put("user_uid", user.get("uid"));
		row.put("play_seconds", in.get("play_seconds"));
		row.put("play_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		store.insert("train_plays", row);
		return Reply.ok();
	}

	private static Map<String, String> exam(Store store, Infobus in) throws Reply.Failure {
		Map<String, String> exam = store.find("train_exams", "exam_uid", in.param("exam_uid"));
		if (exam == null) {
			throw new Reply.Failure("E80", "没有这次测验");
		}
		return exam;
	}

	/** 获取参数 stu_uid，该生须交了这次测验. */
	private static String student(Map<String, Integer> totals, Infobus in) throws Reply.Failure {
		if (!totals.containsKey(in.param("stu_uid"))) {
			throw new Reply.Failure("E81", "这名学生没有交卷");
		}
		return in.param("stu_uid");
	}

	/** 测验所在班级的学生. */
	private static List<Map<String, String>> students(Store store, Map<String, String> exam) {
		List<Map<String, String>> students = new ArrayList<Map<String, String>>();
		for (Map<String, String> user : store.where("users", "dept_id", exam.get("dept_id"))) {
			if (user.get("role").equals("student")) {
				students.add(user);
			}
		}
		return students;
	}

	/** 测验里要作答的题（题干除外），按试卷顺序. */
	private static List<Map<String, String>> questions(Store store, Map<String, String> exam) {
		List<Map<String, String>> questions = new ArrayList<Map<String, String>>();
		for (Map<String, String> ques : store.where("train_questions", "exam_uid", exam.get("exam_uid"))) {
			if (!ques.get("type").equals("")) {
				questions.add(ques);
			}
		}
		return questions;
	}

	/** 每名交卷学生的总分，按答题表的顺序. */
	private static Map<String, Integer> totals(Store store, Map<String, String> exam) {
		Map<String, Integer> totals = new LinkedHashMap<String, Integer>();
		for (Map<String, String> ques : questions(store, exam)) {
			for (Map<String, String> fillin : store.where("train_fillins", "ques_uid", ques.get("ques_uid"))) {
				totals.merge(fillin.get("stu_uid"), score(ques, fillin), Integer::sum);
			}
		}
		return totals;
	}

	private static Map<String, String> fillin(Store store, Map<String, String> ques, String stu) {
		for (Map<String, String> fillin : store.where("train_fillins", "ques_uid", ques.get("ques_uid"))) {
			if (fillin.get("stu_uid").equals(stu)) {
				return fillin;
			}
		}
		return null;
	}

	private static int score(Map<String, String> ques, Map<String, String> fillin) {
		return fillin.get("answer").equals(ques.get("answer")) ? Integer.parseInt(ques.get("score")) : 0;
	}

	/** 答案的选项字母，如 1||3 为 AC；判断题的 Y/N 为 √/×. */
	private static String letters(Map<String, String> ques, String answer) {
		if (ques.get("type").equals("判断")) {
			return answer.equals("Y") ? "√" : "×";
		}
		StringBuilder letters = new StringBuilder();
		for (String option : answer.split("\\|")) {
			letters.append(option.equals("") ? "" : String.valueOf((char) ('A' + Integer.parseInt(option) - 1)));
		}
		return letters.toString();
	}

	private static String name(Store store, String uid) {
		return store.find("users", "uid", uid).get("name");
	}

	/** 平均分，一位小数. */
	private static String average(int sum, int count) {
		return String.format(Locale.ROOT, "%.1f", count == 0 ? 0.0 : sum * 1.0 / count);
	}
}
