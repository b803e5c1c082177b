package com.norbemex.wisdom.teaching.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 替代学校服务器（测试用）：微课评选。列表 ui_show wkx_lesson_list（按总票数排名，可按赛区、区县、科目筛选，
 * 或按微课名称、教师、学校搜索，每页 PAGE 个），筛选项 wkx_areaandcourse_list（赛区、区县、科目），
 * 排行 wkx_rank_list（renqi 各校得票总数、zuzhi 各区县投票人次与参赛教师数、canyu 各校参赛微课数），
 * 投票 wkx_submit_vote（1–5 票记进 weike_votes 表；每人每课一次，只在正在投票的赛区）.
 */
class WeiKeFeature {
	private static final int PAGE = 10;

	static void register(final SchoolServer server) {
		server.onUIShow("wkx_lesson_list", in -> list(server, in));
		server.onUIShow("wkx_areaandcourse_list", in -> choices(server.getStore()));
		server.onUIShow("wkx_rank_list", in -> rank(server.getStore(), in));
		server.on("wkx_submit_vote", in -> vote(server.getStore(), in));
	}

	/** WeiKeRank 行：微课与其总票数、排名、我的票数；drag_before_* 取下一页. */
	private static Page list(SchoolServer server, Infobus in) throws Reply.Failure {
		Store store = server.getStore();
		String me = StartFeature.user(store, in).get("uid");
		List<Map<String, String>> lessons = new ArrayList<Map<String, String>>();
		for (Map<String, String> lesson : store.rows("weike_lessons")) {
			if (chosen(lesson, "vote_area_id", in.param("vote_area")) && chosen(lesson, "区县", in.param("area"))
					&& chosen(lesson, "科目", in.param("course")) && found(lesson, in.param("search_text"))) {
				lessons.add(lesson);
			}
		}
		lessons.sort((a, b) -> total(store, b) - total(store, a));
		int start = in.param("start").equals("") ? 0 : Integer.parseInt(in.param("start"));
		Csv csv = new Csv("lesson_uid", "微课名称", "教师", "教师简介", "教师头像", "学校", "区县", "学段", "科目", "描述",
				"图标", "图像", "视频地址", "总得票数", "排名", "我已投票", "我的票数");
		for (Map<String, String> lesson : lessons.subList(Math.min(start, lessons.size()), Math.min(start + PAGE, lessons.size()))) {
			Map<String, String> row = new HashMap<String, String>(lesson);
			int rank = 1;
			for (Map<String, String> other : store.rows("weike_lessons")) {
				rank += total(store, other) > total(store, lesson) ? 1 : 0;
			}
			Map<String, String> mine = myVote(store, lesson, me);
			row.put("教师头像", server.url(lesson.get("教师头像")));
			row.put("图标", server.url(lesson.get("图像")));
			row.put("图像", server.url(lesson.get("图像")));
			row.put("视频地址", server.url(lesson.get("视频地址")));
			row.put("总得票数", String.valueOf(total(store, lesson)));
			row.put("排名", String.valueOf(rank));
			row.put("我已投票", mine != null ? "Y" : "N");
			row.put("我的票数", mine != null ? mine.get("vote_cnt") : "0");
			csv.row(row);
		}
		List<String> names = new ArrayList<String>(), times = new ArrayList<String>();
		for (Map<String, String> area : store.where("weike_areas", "voting", "Y")) {
			names.add(area.get("vote_area_name"));
			times.add(area.get("vote_time"));
		}
		return new Page().attr("refresh_all", "N")
				.attr("当前能投票赛区", "当前投票赛区：" + String.join("、", names))
				.attr("投票时间", "投票时间：" + String.join("、", times))
				.attr("drag_before_cmd", "ui_show").attr("drag_before_action", "wkx_lesson_list")
				.attr("drag_before_action_parameter", in.get("action_parameter").replaceAll("&?start=\\d*", "") + "&start=" + (start + PAGE))
				.data(csv);
	}

	/** 没有选（值为空）或与所选相同. */
	private static boolean chosen(Map<String, String> lesson, String column, String value) {
		return value.equals("") || value.equals(lesson.get(column));
	}

	/** 微课名称、教师或学校里有搜索的字. */
	private static boolean found(Map<String, String> lesson, String text) {
		return lesson.get("微课名称").contains(text) || lesson.get("教师").contains(text) || lesson.get("学校").contains(text);
	}

	/** 获取一个微课的总票数. */
	private static int total(Store store, Map<String, String> lesson) {
		int total = 0;
		for (Map<String, String> vote : store.where("weike_votes", "lesson_uid", lesson.get("lesson_uid"))) {
			total += Integer.parseInt(vote.get("vote_cnt"));
		}
		return total;
	}

	/** 获取该用户给这个微课投的票，没有时为 null. */
	private static Map<String, String> myVote(Store store, Map<String, String> lesson, String uid) {
		for (Map<String, String> vote : store.where("weike_votes", "lesson_uid", lesson.get("lesson_uid"))) {
			if (vote.get("uid").equals(uid)) {
				return vote;
			}
		}
		return null;
	}

	/** 三个筛选轮：template_data_csv 赛区，csv1 区县，csv2 科目（区县与科目取自参赛微课）. */
	private static Page choices(Store store) {
		Csv areas = new Csv("赛区名称", "赛区ID"), regions = new Csv("区县"), courses = new Csv("科目");
		for (Map<String, String> area : store.rows("weike_areas")) {
			areas.row(area.get("vote_area_name"), area.get("vote_area_id"));
		}
		Set<String> regionNames = new LinkedHashSet<String>(), courseNames = new LinkedHashSet<String>();
		for (Map<String, String> lesson : store.rows("weike_lessons")) {
			regionNames.add(lesson.get("区县"));
			courseNames.add(lesson.get("科目"));
		}
		regionNames.forEach(regions::row);
		courseNames.forEach(courses::row);
		return new Page().data(areas).data(regions).data(courses);
	}

	/** 人气奖各校得票总数，组织奖各区县投票人次（有效点击数）与参赛教师数，参与奖各校参赛微课数；多的在前. */
	private static Page rank(Store store, Infobus in) throws Reply.Failure {
		String type = in.param("rank_type");
		int kind = Arrays.asList("renqi", "zuzhi", "canyu").indexOf(type);
		if (kind < 0) {
			throw new Reply.Failure("E40", "没有这种排行：" + type);
		}
		String by = kind == 1 ? "区县" : "学校";
		final Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		Map<String, Set<String>> teachers = new HashMap<String, Set<String>>();
		for (Map<String, String> lesson : store.rows("weike_lessons")) {
			int count = kind == 0 ? total(store, lesson) : kind == 1 ? store.where("weike_votes", "lesson_uid", lesson.get("lesson_uid")).size() : 1;
			counts.merge(lesson.get(by), count, Integer::sum);
			teachers.computeIfAbsent(lesson.get(by), key -> new HashSet<String>()).add(lesson.get("教师"));
		}
		List<String> names = new ArrayList<String>(counts.keySet());
		names.sort((a, b) -> counts.get(b) - counts.get(a));
		Csv csv = new Csv(kind == 1 ? "区县" : "学校名称", new String[] { "得票总数", "有效点击数", "参赛总数" }[kind], "参与人数");
		for (String name : names) {
			csv.row(name, String.valueOf(counts.get(name)), String.valueOf(teachers.get(name).size()));
		}
		return new Page().attr("标题", new String[] { "人气奖", "组织奖", "参与奖" }[kind]).data(csv);
	}

	/** 票数 1–5；赛区正在投票；每人每个微课投一次. */
	private static Reply vote(Store store, Infobus in) throws Reply.Failure {
		String me = StartFeature.user(store, in).get("uid");
		Map<String, String> lesson = store.find("weike_lessons", "lesson_uid", in.get("lesson_uid"));
		if (lesson == null) {
			throw new Reply.Failure("E41", "没有这个微课");
		}
		if (!in.get("vote_cnt").matches("[1-5]")) {
			throw new Reply.Failure("E42", "票数要在1到5之间");
		}
		if (!store.find("weike_areas", "vote_area_id", lesson.get("vote_area_id")).get("voting").equals("Y")) {
			throw new Reply.Failure("E43", "这个赛区现在不能投票");
		}
		if (myVote(store, lesson, me) != null) {
			throw new Reply.Failure("E44", "您已经给这个微课投过票了");
		}
		Map<String, String> vote = new HashMap<String, String>();
		vote.put("lesson_uid", lesson.get("lesson_uid"));
		vote.put("uid", me);
		vote.put("vote_cnt", in.get("vote_cnt"));
		store.insert("weike_votes", vote);
		return Reply.ok();
	}
}
