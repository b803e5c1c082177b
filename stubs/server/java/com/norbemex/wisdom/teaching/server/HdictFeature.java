package com.norbemex.wisdom.teaching.server;

import com.csvreader.CsvReader;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 替代学校服务器（测试用）：我爱成语，每人每天答一轮。首页 hdict_query_account_info（总得分、称号、距下一轮的倒计时）；
 * 出题 hdict_fillin_fetch_new（没答过的题在前，题数加一道备用题）；交卷 hdict_fillin_submit（读上传的答题结果，
 * 按题库的答案与 hdict_settings 的积分规则算分，记下这一轮和每题的答案）；上一轮的答题 hdict_fillin_fetch_history；
 * 排行目录 hdict_rank_menu（hdict_rank_menu 表），积分榜 hdict_rank_integral 与通关榜 hdict_rank_pass（period=all|week）.
 */
class HdictFeature {
	/** 题目文件的列，客户端按列名读. */
	private static final String[] EXAM = { "标识", "试题内容", "特殊功能", "填写结果", "积分", "历时", "答案", "媒体文件",
			"选项1", "选项2", "选项3", "选项4" };

	static void register(final SchoolServer server) {
		final Store store = server.getStore();
		server.onUIShow("hdict_query_account_info", in -> home(server, in));
		server.onUIShow("hdict_fillin_fetch_new", in -> paper(store, in));
		server.on("hdict_fillin_submit", in -> submit(store, in));
		server.onUIShow("hdict_fillin_fetch_history", in -> history(store, in));
		server.onUIShow("hdict_rank_menu", in -> {
			Csv csv = new Csv("group", "icon", "title", "sub_title", "cmd", "action", "action_parameter");
			for (Map<String, String> row : store.rows("hdict_rank_menu")) {
				csv.row(row);
			}
			return new Page().attr("标题", "排行榜").data(csv);
		});
		server.onUIShow("hdict_rank_integral", in -> ranking(server, in, 0));
		server.onUIShow("hdict_rank_pass", in -> ranking(server, in, 1));
	}

	/** 首页的属性，客户端按第 11 行取规则网页，顺序不能变. */
	private static Page home(SchoolServer server, Infobus in) throws Reply.Failure {
		Store store = server.getStore();
		Map<String, String> user = StartFeature.user(store, in);
		int total = totals(store, user.get("uid"), "")[0];
		boolean played = playedToday(store, user.get("uid"));
		String picture = setting(store, "活动规则图片");
		return new Page().attr("标题", setting(store, "标题")).attr("姓名", user.get("name"))
				.attr("积分", String.valueOf(total))
				.attr("学校", store.find("schools", "school_id", user.get("school_id")).get("school_name"))
				.attr("提示语", played ? "今天的题已经答完，明天再来挑战吧！" : "今天的" + setting(store, "题数") + "道题等你来答！")
				.attr("班级", "").attr("称号", title(store, total)).attr("头像", server.url(user.get("photo")))
				.attr("倒计时", played ? String.valueOf(LocalDateTime.now().until(LocalDate.now().plusDays(1).atStartOfDay(), ChronoUnit.SECONDS)) : "0")
				.attr("活动规则图片", picture.equals("") ? "" : server.url(picture))
				.attr("活动规则", server.url(setting(store, "活动规则")));
	}

	/** 一轮的题：没答过的在前（按题库顺序），最后一道是换题用的备用题. */
	private static Page paper(Store store, Infobus in) throws Reply.Failure {
		String uid = StartFeature.user(store, in).get("uid");
		if (playedToday(store, uid)) {
			throw new Reply.Failure("E61", "今天的题已经答过了，明天再来吧");
		}
		Set<String> answered = new HashSet<String>();
		for (Map<String, String> answer : store.where("hdict_answers", "uid", uid)) {
			answered.add(answer.get("标识"));
		}
		List<Map<String, String>> questions = new ArrayList<Map<String, String>>(store.rows("hdict_questions"));
		questions.sort((a, b) -> Boolean.compare(answered.contains(a.get("标识")), answered.contains(b.get("标识"))));
		Csv csv = new Csv(EXAM);
		for (Map<String, String> question : questions.subList(0, Math.min(number(store, "题数") + 1, questions.size()))) {
			csv.row(question);
		}
		Page page = new Page();
		for (String key : new String[] { "标题", "每题限时", "延时时长", "积分-每题积分", "积分-连续答对次数", "积分-连续答对积分", "积分-通关积分" }) {
			page.attr(key, setting(store, key));
		}
		return page.data(csv);
	}

	/** 按题库的答案给上传的每行算分：答对得每题积分，连续答对够次数后每题得连续答对积分，全对再加通关积分. */
	private static Reply submit(Store store, Infobus in) throws Exception {
		String uid = StartFeature.user(store, in).get("uid");
		String file = store.uploadedFile(in.get("upload_receipt_fillin"));
		if (file == null) {
			throw new Reply.Failure("E62", "没有收到答题结果");
		}
		CsvReader reader = new CsvReader(new ByteArrayInputStream(store.file(file)), ',', Charset.forName("GBK"));
		reader.readHeaders();
		String examId = store.nextId("hx");
		List<Map<String, String>> answers = new ArrayList<Map<String, String>>();
		int score = 0, right = 0, streak = 0;
		while (reader.readRecord()) {
			Map<String, String> question = store.find("hdict_questions", "标识", reader.get("标识"));
			if (question == null) {
				throw new Reply.Failure("E63", "没有这道题：" + reader.get("标识"));
			}
			int points = 0;
			streak = question.get("答案").equals(reader.get("填写结果")) ? streak + 1 : 0;
			if (streak > 0) {
				right++;
				points = number(store, streak >= number(store, "积分-连续答对次数") ? "积分-连续答对积分" : "积分-每题积分");
			}
			score += points;
			Map<String, String> answer = new LinkedHashMap<String, String>();
			answer.put("exam_id", examId);
			answer.put("uid", uid);
			for (String column : new String[] { "标识", "特殊功能", "填写结果", "历时" }) {
				answer.put(column, reader.get(column));
			}
			answer.put("积分", String.valueOf(points));
			answers.add(answer);
		}
		reader.close();
		if (answers.isEmpty()) {
			throw new Reply.Failure("E62", "没有收到答题结果");
		}
		score += right == answers.size() ? number(store, "积分-通关积分") : 0;
		synchronized (store) {
			if (playedToday(store, uid)) {
				throw new Reply.Failure("E61", "今天的题已经答过了，明天再来吧");
			}
			Map<String, String> exam = new LinkedHashMap<String, String>();
			exam.put("exam_id", examId);
			exam.put("uid", uid);
			exam.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			exam.put("score", String.valueOf(score));
			exam.put("right", String.valueOf(right));
			exam.put("total", String.valueOf(answers.size()));
			store.insert("hdict_exams", exam);
			for (Map<String, String> answer : answers) {
				store.insert("hdict_answers", answer);
			}
		}
		return Reply.ok().put("pop_message", "本轮答对" + right + "题，得" + score + "分");
	}

	/** 最近一轮的每道题，带所填的答案和得分. */
	private static Page history(Store store, Infobus in) throws Reply.Failure {
		List<Map<String, String>> exams = store.where("hdict_exams", "uid", StartFeature.user(store, in).get("uid"));
		Csv csv = new Csv(EXAM);
		if (exams.isEmpty()) {
			return new Page().attr("标题", "还没有答过题").data(csv);
		}
		Map<String, String> exam = exams.get(exams.size() - 1);
		for (Map<String, String> answer : store.where("hdict_answers", "exam_id", exam.get("exam_id"))) {
			Map<String, String> row = new LinkedHashMap<String, String>(store.find("hdict_questions", "标识", answer.get("标识")));
			row.putAll(answer);
			csv.row(row);
		}
		return new Page().attr("标题", exam.get("time").substring(0, 10) + " 的答题").data(csv);
	}

	/** 按总积分（by=0）或通关次数（by=1）排名，相同时比另一项；week 只算本周一起的轮次. */
	private static Page ranking(SchoolServer server, Infobus in, final int by) throws Reply.Failure {
		Store store = server.getStore();
		String uid = StartFeature.user(store, in).get("uid");
		String since = in.param("period").equals("week") ? LocalDate.now().with(DayOfWeek.MONDAY).toString() : "";
		final Map<String, int[]> totals = new LinkedHashMap<String, int[]>();
		for (Map<String, String> exam : store.rows("hdict_exams")) {
			if (!totals.containsKey(exam.get("uid"))) {
				int[] total = totals(store, exam.get("uid"), since);
				if (total[2] > 0) {
					totals.put(exam.get("uid"), total);
				}
			}
		}
		List<String> players = new ArrayList<String>(totals.keySet());
		players.sort((a, b) -> totals.get(a)[by] != totals.get(b)[by] ? totals.get(b)[by] - totals.get(a)[by]
				: totals.get(b)[1 - by] - totals.get(a)[1 - by]);
		String unit = by == 0 ? "积分" : "通关";
		Csv csv = new Csv("rank_icon", "rankpos", "head_icon", "title", "sub_title", "rank_desc", "hdict_title");
		for (int i = 0; i < players.size(); i++) {
			Map<String, String> player = store.find("users", "uid", players.get(i));
			csv.row("", String.valueOf(i + 1), server.url(player.get("photo")), player.get("name"),
					store.find("schools", "school_id", player.get("school_id")).get("school_name"),
					unit + "：<font color=\"#E35B2C\">" + totals.get(players.get(i))[by] + "</font>",
					title(store, totals(store, players.get(i), "")[0]));
		}
		int mine = players.indexOf(uid);
		String group = "";
		for (Map<String, String> row : store.rows("hdict_rank_menu")) {
			group = row.get("group").equals("") ? group : row.get("group");
			if (row.get("action").equals(in.get("action")) && row.get("action_parameter").equals(in.get("action_parameter"))) {
				return new Page().attr("标题", group + "·" + row.get("title"))
						.attr("我的排行信息", mine < 0 ? "还没有上榜，快去答题吧" : "第" + (mine + 1) + "名　" + unit + "："
								+ totals.get(uid)[by])
						.attr("称号", title(store, totals(store, uid, "")[0])).data(csv);
			}
		}
		throw new Reply.Failure("E64", "没有这个排行榜");
	}

	/** 获取该用户自 since（日期，"" 为全部）起各轮的总积分、通关次数与轮数. */
	private static int[] totals(Store store, String uid, String since) {
		int[] total = new int[3];
		for (Map<String, String> exam : store.where("hdict_exams", "uid", uid)) {
			if (exam.get("time").compareTo(since) >= 0) {
				total[0] += Integer.parseInt(exam.get("score"));
				total[1] += exam.get("right").equals(exam.get("total")) ? 1 : 0;
				total[2]++;
			}
		}
		return total;
	}

	private static boolean playedToday(Store store, String uid) {
		return totals(store, uid, LocalDate.now().toString())[2] > 0;
	}

	/** 获取总积分够得上的最高称号. */
	private static String title(Store store, int total) {
		String title = "";
		for (Map<String, String> row : store.rows("hdict_titles")) {
			title = total >= Integer.parseInt(row.get("score")) ? row.get("title") : title;
		}
		return title;
	}

	private static String setting(Store store, String key) {
		return store.find("hdict_settings", "key", key).get("value");
	}

	private static int number(Store store, String key) {
		return Integer.parseInt(setting(store, key));
	}
}
