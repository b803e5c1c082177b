package com.norbemex.wisdom.teaching.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 替代学校服务器（测试用）：校服设计投票。列表 ui_show gdc_garment_list（按总得票数排名；gender、style 按编码筛选，
 * search_text 按编码或描述找；start 分页），筛选项 ui_show gdc_genderstyle_list（garment_options 表的款式与性别），
 * 投票 gdc_submit_vote（每人每个设计一次，1 到 5 票，记进 garment_votes 表）. 活动在 campaigns 表的 garment 行.
 */
class ClothesFeature {
	/** 每页的设计数. */
	private static final int PAGE = 10;

	static void register(final SchoolServer server) {
		server.onUIShow("gdc_garment_list", in -> list(server, in));
		server.onUIShow("gdc_genderstyle_list", in -> {
			Csv styles = new Csv("风格编码", "风格描述"), genders = new Csv("性别编码", "性别描述");
			for (Map<String, String> option : server.getStore().where("garment_options", "type", "style")) {
				styles.row(option.get("code"), option.get("name"));
			}
			for (Map<String, String> option : server.getStore().where("garment_options", "type", "gender")) {
				genders.row(option.get("code"), option.get("name"));
			}
			return new Page().data(styles).data(genders);
		});
		server.on("gdc_submit_vote", in -> vote(server.getStore(), in));
	}

	private static Page list(SchoolServer server, Infobus in) throws Reply.Failure {
		Store store = server.getStore();
		String uid = StartFeature.user(store, in).get("uid");
		Map<String, String> campaign = store.find("campaigns", "campaign", "garment");
		final Map<String, Integer> totals = new HashMap<String, Integer>();
		for (Map<String, String> vote : store.rows("garment_votes")) {
			totals.merge(vote.get("garment_uid"), Integer.parseInt(vote.get("vote_cnt")), Integer::sum);
		}
		List<Map<String, String>> ranked = new ArrayList<Map<String, String>>(store.rows("garments"));
		ranked.sort((a, b) -> totals.getOrDefault(b.get("garment_uid"), 0) - totals.getOrDefault(a.get("garment_uid"), 0));
		String gender = in.param("gender"), style = in.param("style"), text = in.param("search_text");
		Csv csv = new Csv("garment_uid", "图标", "服装编码", "描述", "图像", "视频地址", "作品风格", "作品性别", "排名",
				"总得票数", "我的票数", "我已投票", "能否投票");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> garment : ranked) {
			if ((gender.equals("") || gender.equals(garment.get("gender"))) && (style.equals("") || style.equals(garment.get("style")))
					&& (garment.get("code").contains(text) || garment.get("descr").contains(text))) {
				Map<String, String> mine = myVote(store, garment.get("garment_uid"), uid);
				Map<String, String> row = new HashMap<String, String>();
				row.put("garment_uid", garment.get("garment_uid"));
				row.put("图标", server.url(garment.get("icon")));
				row.put("服装编码", garment.get("code"));
				row.put("描述", garment.get("descr"));
				row.put("图像", server.url(garment.get("image")));
				row.put("作品风格", option(store, "style", garment.get("style")));
				row.put("作品性别", option(store, "gender", garment.get("gender")));
				row.put("排名", String.valueOf(ranked.indexOf(garment) + 1));
				row.put("总得票数", String.valueOf(totals.getOrDefault(garment.get("garment_uid"), 0)));
				row.put("我的票数", mine != null ? mine.get("vote_cnt") : "0");
				row.put("我已投票", mine != null ? "Y" : "N");
				row.put("能否投票", campaign.get("open"));
				rows.add(row);
			}
		}
		int start = in.param("start").matches("\\d+") ? Math.min(Integer.parseInt(in.param("start")), rows.size()) : 0;
		for (Map<String, String> row : rows.subList(start, Math.min(start + PAGE, rows.size()))) {
			csv.row(row);
		}
		String filter = "gender=" + gender + "&style=" + style + "&search_text=" + text;
		return new Page().attr("当前赛程名称", campaign.get("title")).attr("投票时间", campaign.get("time"))
				.attr("活动图片", server.url(campaign.get("image"))).attr("refresh_all", "N")
				.attr("drag_before_cmd", "ui_show").attr("drag_before_action", "gdc_garment_list")
				.attr("drag_before_action_parameter", filter + "&start=" + (start + PAGE)).data(csv);
	}

	/** 每人每个设计投一次，1 到 5 票，活动开放时才能投. */
	private static Reply vote(Store store, Infobus in) throws Reply.Failure {
		String uid = StartFeature.user(store, in).get("uid");
		Map<String, String> garment = store.find("garments", "garment_uid", in.get("garment_uid"));
		if (garment == null) {
			throw new Reply.Failure("E71", "校服设计不存在");
		}
		if (!store.find("campaigns", "campaign", "garment").get("open").equals("Y")) {
			throw new Reply.Failure("E72", "投票已结束");
		}
		if (myVote(store, garment.get("garment_uid"), uid) != null) {
			throw new Reply.Failure("E73", "您已经给这个设计投过票了");
		}
		if (!in.get("vote_cnt").matches("[1-5]")) {
			throw new Reply.Failure("E74", "票数应为1到5");
		}
		Map<String, String> vote = new HashMap<String, String>();
		vote.put("garment_uid", garment.get("garment_uid"));
		vote.put("uid", uid);
		vote.put("vote_cnt", in.get("vote_cnt"));
		vote.put("vote_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		store.insert("garment_votes", vote);
		return Reply.ok();
	}

	/** 获取款式或性别编码的名称. */
	private static String option(Store store, String type, String code) {
		for (Map<String, String> option : store.where("garment_options", "type", type)) {
			if (option.get("code").equals(code)) {
				return option.get("name");
			}
		}
		return "";
	}

	private static Map<String, String> myVote(Store store, String garmentUid, String uid) {
		for (Map<String, String> vote : store.where("garment_votes", "garment_uid", garmentUid)) {
			if (vote.get("uid").equals(uid)) {
				return vote;
			}
		}
		return null;
	}
}
