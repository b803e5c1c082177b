package com.norbemex.wisdom.teaching.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 替代学校服务器（测试用）：班级成绩。学生一场考试的分数是 score_fillins 里他各题得分之和，名次、均分、分数段、
 * 走势、知识点掌握都由此算出。考试列表 ui_show emark_paper_list（当前班级的考试，新的在前，每页 3 场，
 * drag_before_action_parameter 是下一页）；学生名次 emark_tqv_stu_list 与知识点 emark_tqv_kbn_list（paper_uid=…）；
 * 一名学生的成绩详情 idf_stu_score_detail 及其分数段 idf_more_detail_section、排名 idf_more_detail_rank、
 * 走势 idf_more_detail_trend、小题 idf_ques_score_list、知识点 idf_more_detail_kbn（paper_uid=…&stu_uid=…）；
 * 一道题 idf_ques_score_detail 与加入错题本 idf_ques_score_append_into_wabook（exam_uid、fillin_ques_uid，记进 score_wabook 表）.
 */
class ScoreFeature {
	/** 考试列表每页的场数. */
	private static final int PAGE = 3;
	/** 分数段的下限（得分率）. */
	private static final int[] BANDS = { 0, 60, 70, 80, 90 };
	/** 小题得满分、得部分分、得零分的颜色. */
	private static final String FULL = "2ecc71", PART = "f5b041", ZERO = "e74c3c";

	static void register(final SchoolServer server) {
		final Store store = server.getStore();
		server.onUIShow("emark_paper_list", in -> papers(store, in));
		server.onUIShow("emark_tqv_stu_list", in -> students(server, in));
		server.onUIShow("emark_tqv_kbn_list", in -> new Page().data(knowledge(store, in)));
		server.onUIShow("idf_more_detail_kbn", in -> new Page().data(knowledge(store, in)));
		server.onUIShow("idf_stu_score_detail", in -> details(server, in));
		server.onUIShow("idf_more_detail_section", in -> section(store, in));
		server.onUIShow("idf_more_detail_rank", in -> new Page().data(ranking(server, in, Integer.MAX_VALUE)));
		server.onUIShow("idf_more_detail_trend", in -> new Page().data(trend(store, in)));
		server.onUIShow("idf_ques_score_list", in -> questions(store, in));
		server.onUIShow("idf_ques_score_detail", in -> question(store, in));
		server.on("idf_ques_score_append_into_wabook", in -> wabook(store, in));
	}

	/** 一页考试：科目、名称、满分、平均分、考试人数、日期；三个按钮的 action 在模板属性里. */
	private static Page papers(Store store, Infobus in) throws Reply.Failure {
		StartFeature.user(store, in);
		List<Map<String, String>> papers = store.where("score_papers", "dept_id", in.get("yc_dept_id"));
		papers.sort((a, b) -> b.get("exam_date").compareTo(a.get("exam_date")));
		int page = in.param("page").equals("") ? 1 : Integer.parseInt(in.param("page"));
		Csv csv = new Csv("科目", "名称", "满分", "平均分", "考试人数", "日期", "paper_uid", "exam_type");
		for (Map<String, String> paper : papers.subList(Math.min((page - 1) * PAGE, papers.size()), Math.min(page * PAGE, papers.size()))) {
			Map<String, Integer> totals = totals(store, paper);
			csv.row(store.find("courses", "course_id", paper.get("course_id")).get("course_name"), paper.get("name"),
					paper.get("full_score"), average(totals.values()), String.valueOf(totals.size()), paper.get("exam_date"),
					paper.get("paper_uid"), paper.get("exam_type"));
		}
		return new Page().attr("试题action", "emark_tqv_ques_list").attr("学生action", "emark_tqv_stu_list")
				.attr("知识点action", "emark_tqv_kbn_list").attr("drag_before_action_parameter", "page=" + (page + 1)).data(csv);
	}

	/** 按名次排的学生，行打开该生的成绩详情. */
	private static Page students(SchoolServer server, Infobus in) throws Reply.Failure {
		Store store = server.getStore();
		Map<String, String> paper = paper(store, in);
		Map<String, Integer> totals = totals(store, paper);
		Csv csv = new Csv("stu_uid", "姓名", "头像", "学号", "名次", "分数", "已阅", "fillin_uid", "cmd", "action", "action_parameter");
		for (String stu : ranked(totals)) {
			Map<String, String> student = store.find("users", "uid", stu);
			csv.row(stu, student.get("name"), server.url(student.get("photo")), student.get("stu_code"), String.valueOf(rank(totals, stu)),
					String.valueOf(totals.get(stu)), "", "", "ui_show", "idf_stu_score_detail",
					"paper_uid=" + paper.get("paper_uid") + "&stu_uid=" + stu);
		}
		return new Page().data(csv);
	}

	/** 成绩详情的各栏（点开时用同一参数）和四个图的数据：分数段、前五名、走势、知识点. */
	private static Page details(SchoolServer server, Infobus in) throws Reply.Failure {
		Store store = server.getStore();
		Map<String, String> paper = paper(store, in);
		Map<String, Integer> totals = totals(store, paper);
		String stu = student(totals, in), more = in.get("action_parameter");
		Csv rows = new Csv("row_id", "display_mode", "icon", "title", "sub_title", "desc_text", "desc_text_indent_mode",
				"ex_info_01", "cmd", "action", "action_parameter");
		rows.row("1", "title_rolling_graph_bar", "", "", "", "", "", "", "", "", "");
		rows.row("2", "title_classic", "", store.find("users", "uid", stu).get("name") + " " + paper.get("name"),
				"得分 " + totals.get(stu) + " / " + paper.get("full_score") + "，班级第 " + rank(totals, stu) + " 名",
				"班级均分 " + average(totals.values()) + "，击败了 " + beaten(totals, stu) + "% 的同学。", "", "", "", "", "");
		rows.row("3", "title_graph_bar", "", "分数段", "", "", "", "", "ui_show", "idf_more_detail_section", more);
		rows.row("4", "title_graph_three_pic", "", "班级排名", "", "", "", "", "ui_show", "idf_more_detail_rank", more);
		rows.row("5", "title_graph_line", "", "成绩走势", "", "", "", "", "ui_show", "idf_more_detail_trend", more);
		rows.row("6", "title_desc", "", "小题分析", "共 " + store.where("score_questions", "paper_uid", paper.get("paper_uid")).size() + " 题",
				"", "", "", "ui_show", "idf_ques_score_list", more);
		rows.row("7", "title_graph_radar", "", "知识点掌握", "", "", "", "", "ui_show", "idf_more_detail_kbn", more);
		return new Page().data(rows).data(bands(paper, totals, stu)).data(ranking(server, in, 5)).data(trend(store, in))
				.data(knowledge(store, in));
	}

	/** 分数段图与图例，带考试名称、班级均分、个人得分、击败. */
	private static Page section(Store store, Infobus in) throws Reply.Failure {
		Map<String, String> paper = paper(store, in);
		Map<String, Integer> totals = totals(store, paper);
		String stu = student(totals, in);
		return new Page().attr("考试名称", paper.get("name")).attr("班级均分", "班级均分：" + average(totals.values()))
				.attr("个人得分", "个人得分：" + totals.get(stu)).attr("击败", "击败：" + beaten(totals, stu) + "%")
				.data(bands(paper, totals, stu));
	}

	/** 每个分数段（按得分率，如 80~ 是 80% 到 90%）的人数与占比，self 标出该生的段. */
	private static Csv bands(Map<String, String> paper, Map<String, Integer> totals, String stu) {
		Csv csv = new Csv("分数段", "人数", "占比", "颜色", "self");
		int full = Integer.parseInt(paper.get("full_score"));
		for (int i = 0; i < BANDS.length; i++) {
			int count = 0;
			boolean self = false;
			for (Map.Entry<String, Integer> total : totals.entrySet()) {
				int percent = total.getValue() * 100 / full;
				if (percent >= BANDS[i] && (i == BANDS.length - 1 || percent < BANDS[i + 1])) {
					count++;
					self |= total.getKey().equals(stu);
				}
			}
			csv.row(BANDS[i] + "~", String.valueOf(count), count * 100 / totals.size() + "%", "", self ? "Y" : "N");
		}
		return csv;
	}

	/** 前 limit 名，升降是比同科上一场考试的名次升了（+）或降了（-）几名. */
	private static Csv ranking(SchoolServer server, Infobus in, int limit) throws Reply.Failure {
		Store store = server.getStore();
		Map<String, String> paper = paper(store, in);
		Map<String, Integer> totals = totals(store, paper);
		Map<String, String> previous = previous(store, paper);
		Map<String, Integer> before = previous == null ? null : totals(store, previous);
		Csv csv = new Csv("名次", "头像", "姓名", "分数", "学号", "升降");
		for (String stu : ranked(totals).subList(0, Math.min(limit, totals.size()))) {
			Map<String, String> student = store.find("users", "uid", stu);
			csv.row(String.valueOf(rank(totals, stu)), server.url(student.get("photo")), student.get("name"),
					String.valueOf(totals.get(stu)), student.get("stu_code"), updown(before, totals, stu));
		}
		return csv;
	}

	/** 该生本班同科到这场为止的每场考试，早的在前. */
	private static Csv trend(Store store, Infobus in) throws Reply.Failure {
		Map<String, String> paper = paper(store, in);
		String stu = student(totals(store, paper), in);
		List<Map<String, String>> papers = new ArrayList<Map<String, String>>();
		for (Map<String, String> other : store.where("score_papers", "dept_id", paper.get("dept_id"))) {
			if (other.get("course_id").equals(paper.get("course_id")) && other.get("exam_date").compareTo(paper.get("exam_date")) <= 0
					&& totals(store, other).containsKey(stu)) {
				papers.add(other);
			}
		}
		papers.sort((a, b) -> a.get("exam_date").compareTo(b.get("exam_date")));
		Csv csv = new Csv("日期", "名称", "科目", "分数", "平均分", "名次", "升降", "击败", "级次");
		String course = store.find("courses", "course_id", paper.get("course_id")).get("course_name");
		Map<String, Integer> before = null;
		for (Map<String, String> exam : papers) {
			Map<String, Integer> totals = totals(store, exam);
			int score = totals.get(stu), percent = score * 100 / Integer.parseInt(exam.get("full_score"));
			csv.row(exam.get("exam_date"), exam.get("name"), course, String.valueOf(score), average(totals.values()),
					String.valueOf(rank(totals, stu)), updown(before, totals, stu), String.valueOf(beaten(totals, stu)),
					percent >= 90 ? "优秀" : percent >= 80 ? "良好" : percent >= 60 ? "中等" : "加油");
			before = totals;
		}
		return csv;
	}

	/** 该生每道小题的得分，外环是全班得满分、部分分、零分的人数，内环是该生所在的那一份. */
	private static Page questions(Store store, Infobus in) throws Reply.Failure {
		Map<String, String> paper = paper(store, in);
		String stu = student(totals(store, paper), in);
		Csv csv = new Csv("题号", "标题", "满分", "分数", "平均分", "外环占比", "内环颜色", "对错", "精讲视频", "cmd", "action", "action_parameter");
		for (Map<String, String> ques : store.where("score_questions", "paper_uid", paper.get("paper_uid"))) {
			int full = Integer.parseInt(ques.get("full_score"));
			List<Integer> scores = new ArrayList<Integer>();
			Map<String, String> mine = null;
			for (Map<String, String> fillin : store.where("score_fillins", "ques_uid", ques.get("ques_uid"))) {
				scores.add(Integer.parseInt(fillin.get("score")));
				mine = fillin.get("stu_uid").equals(stu) ? fillin : mine;
			}
			int score = Integer.parseInt(mine.get("score"));
			csv.row(ques.get("ques_no"), ques.get("title"), ques.get("full_score"), mine.get("score"), average(scores),
					shares(scores, full), score == full ? FULL : score == 0 ? ZERO : PART, score == full ? "Y" : "N", PaperFeature.video(store, ques).equals("") ? "N" : "Y", "ui_show", "idf_ques_score_detail",
					"exam_uid=" + paper.get("paper_uid") + "&fillin_ques_uid=" + mine.get("fillin_ques_uid"));
		}
		return new Page().data(csv);
	}

	/** 一道题：题目、参考答案、该生的得分. */
	private static Page question(Store store, Infobus in) throws Reply.Failure {
		Map<String, String> fillin = fillin(store, in.param("exam_uid"), in.param("fillin_ques_uid"));
		Map<String, String> ques = store.find("score_questions", "ques_uid", fillin.get("ques_uid"));
		List<Integer> scores = new ArrayList<Integer>();
		for (Map<String, String> other : store.where("score_fillins", "ques_uid", ques.get("ques_uid"))) {
			scores.add(Integer.parseInt(other.get("score")));
		}
		Csv csv = new Csv("bar_color", "bar_text", "font_color", "image_url", "video_url")
				.row("e3f2fd", "第" + ques.get("ques_no") + "题 " + ques.get("title") + "（" + ques.get("full_score") + "分）\n"
						+ ques.get("content"), "0d47a1", "", "")
				.row("e8f5e9", "参考答案：" + ques.get("answer"), "1b5e20", "", "")
				.row("fff3e0", store.find("users", "uid", fillin.get("stu_uid")).get("name") + " 得分：" + fillin.get("score")
						+ "分，班级平均：" + average(scores) + "分", "bf360c", "", "");
		return new Page().data(csv);
	}

	/** 把学生答的这道题记进错题本，同一道题只记一次. */
	private static Reply wabook(Store store, Infobus in) throws Reply.Failure {
		String teacher = StartFeature.user(store, in).get("uid");
		Map<String, String> fillin = fillin(store, in.get("exam_uid"), in.get("fillin_ques_uid"));
		synchronized (store) {
			if (store.find("score_wabook", "fillin_ques_uid", fillin.get("fillin_ques_uid")) != null) {
				throw new Reply.Failure("E73", "这道题已在错题本中");
			}
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("fillin_ques_uid", fillin.get("fillin_ques_uid"));
			row.put("exam_uid", in.get("exam_uid"));
			row.put("stu_uid", fillin.get("stu_uid"));
			row.put("teacher_uid", teacher);
			row.put("add_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			store.insert("score_wabook", row);
		}
		return Reply.ok();
	}

	/** 考试里各知识点的满分、班级平均分与掌握率；参数有 stu_uid 时加该生的得分与掌握率. */
	private static Csv knowledge(Store store, Infobus in) throws Reply.Failure {
		Map<String, String> paper = paper(store, in);
		String stu = in.param("stu_uid").equals("") ? "" : student(totals(store, paper), in);
		Csv csv = new Csv("知识点代码", "知识点名称", "分数", "平均分", "平均掌握率", "个人得分", "个人掌握率");
		for (Map<String, String> kbn : store.rows("score_kbns")) {
			int full = 0;
			Map<String, Integer> got = new LinkedHashMap<String, Integer>();
			for (Map<String, String> ques : store.where("score_questions", "paper_uid", paper.get("paper_uid"))) {
				if (ques.get("kbn_code").equals(kbn.get("kbn_code"))) {
					full += Integer.parseInt(ques.get("full_score"));
					for (Map<String, String> fillin : store.where("score_fillins", "ques_uid", ques.get("ques_uid"))) {
						got.merge(fillin.get("stu_uid"), Integer.parseInt(fillin.get("score")), Integer::sum);
					}
				}
			}
			if (full > 0) {
				double avg = got.values().stream().mapToInt(Integer::intValue).average().orElse(0);
				csv.row(kbn.get("kbn_code"), kbn.get("kbn_name"), String.valueOf(full), average(got.values()),
						String.valueOf(Math.round(avg * 100 / full)), stu.equals("") ? "" : String.valueOf(got.get(stu)),
						stu.equals("") ? "" : String.valueOf(Math.round(got.get(stu) * 100.0 / full)));
			}
		}
		return csv;
	}

	static Map<String, String> paper(Store store, Infobus in) throws Reply.Failure {
		Map<String, String> paper = store.find("score_papers", "paper_uid", in.param("paper_uid"));
		if (paper == null) {
			throw new Reply.Failure("E70", "没有这场考试");
		}
		return paper;
	}

	/** 获取参数 stu_uid，该生须考了这场. */
	private static String student(Map<String, Integer> totals, Infobus in) throws Reply.Failure {
		if (!totals.containsKey(in.param("stu_uid"))) {
			throw new Reply.Failure("E71", "没有这名学生的成绩");
		}
		return in.param("stu_uid");
	}

	/** 获取该考试里的一道学生答题. */
	private static Map<String, String> fillin(Store store, String paperUid, String fillinUid) throws Reply.Failure {
		Map<String, String> fillin = store.find("score_fillins", "fillin_ques_uid", fillinUid);
		if (fillin == null || !store.find("score_questions", "ques_uid", fillin.get("ques_uid")).get("paper_uid").equals(paperUid)) {
			throw new Reply.Failure("E72", "没有这道题");
		}
		return fillin;
	}

	/** 每名考生的总分（各题得分之和），按答题表的顺序. */
	private static Map<String, Integer> totals(Store store, Map<String, String> paper) {
		Map<String, Integer> totals = new LinkedHashMap<String, Integer>();
		for (Map<String, String> ques : store.where("score_questions", "paper_uid", paper.get("paper_uid"))) {
			for (Map<String, String> fillin : store.where("score_fillins", "ques_uid", ques.get("ques_uid"))) {
				totals.merge(fillin.get("stu_uid"), Integer.parseInt(fillin.get("score")), Integer::sum);
			}
		}
		return totals;
	}

	/** 同班同科在这场之前的最近一场考试，没有时为 null. */
	private static Map<String, String> previous(Store store, Map<String, String> paper) {
		Map<String, String> previous = null;
		for (Map<String, String> other : store.where("score_papers", "dept_id", paper.get("dept_id"))) {
			if (other.get("course_id").equals(paper.get("course_id")) && other.get("exam_date").compareTo(paper.get("exam_date")) < 0
					&& (previous == null || other.get("exam_date").compareTo(previous.get("exam_date")) > 0)) {
				previous = other;
			}
		}
		return previous;
	}

	private static List<String> ranked(Map<String, Integer> totals) {
		List<String> students = new ArrayList<String>(totals.keySet());
		students.sort((a, b) -> totals.get(b) - totals.get(a));
		return students;
	}

	/** 名次：比他高分的人数加一. */
	private static int rank(Map<String, Integer> totals, String stu) {
		int rank = 1;
		for (int score : totals.values()) {
			rank += score > totals.get(stu) ? 1 : 0;
		}
		return rank;
	}

	/** 比 before 那场的名次升了（+n）或降了（-n）几名；没有那场或他没考时为 "". */
	private static String updown(Map<String, Integer> before, Map<String, Integer> totals, String stu) {
		if (before == null || !before.containsKey(stu)) {
			return "";
		}
		int up = rank(before, stu) - rank(totals, stu);
		return up > 0 ? "+" + up : String.valueOf(up);
	}

	/** 击败：分数比他低的同学占其他同学的百分比. */
	private static int beaten(Map<String, Integer> totals, String stu) {
		int lower = 0;
		for (int score : totals.values()) {
			lower += score < totals.get(stu) ? 1 : 0;
		}
		return totals.size() > 1 ? lower * 100 / (totals.size() - 1) : 0;
	}

	/** 外环占比：得满分、部分分、零分的人数. */
	static String shares(List<Integer> scores, int full) {
		int fulls = Collections.frequency(scores, full), zeros = Collections.frequency(scores, 0);
		return FULL + "," + fulls + "|" + PART + "," + (scores.size() - fulls - zeros) + "|" + ZERO + "," + zeros;
	}

	/** 平均分，一位小数. */
	static String average(Collection<Integer> scores) {
		return String.format(Locale.ROOT, "%.1f", scores.stream().mapToInt(Integer::intValue).average().orElse(0));
	}
}
