package com.norbemex.wisdom.teaching.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 替代学校服务器（测试用）：征文投票。投票列表 ui_show vote_works_list（审核通过的作品，search_text 按标题或作者找，
 * start 分页；“我的票数”是请求者给该作品投的票），审核列表 ui_show audit_works_list（只给校长，全部作品），
 * 投票 works_submit_vote（每人每个作品一次，1 到 5 票，记进 works_votes 表），
 * 审核 works_submit_audit（校长审核待审核的作品，Y 通过、N 不通过）. 活动的标题、图片、时间与是否开放在 campaigns 表.
 */
class ArticleFeature {
	/** 每页的作品数. */
	private static final int PAGE = 10;

	static void register(final SchoolServer server) {
		server.onUIShow("vote_works_list", in -> voteList(server, in));
		server.onUIShow("audit_works_list", in -> auditList(server, in));
		server.on("works_submit_vote", in -> vote(server.getStore(), in));
		server.on("works_submit_audit", in -> audit(server.getStore(), in));
	}

	private static Page voteList(SchoolServer server, Infobus in) throws Reply.Failure {
		Store store = server.getStore();
		Map<String, String> user = StartFeature.user(store, in);
		Map<String, String> campaign = store.find("campaigns", "campaign", "article");
		String text = in.param("search_text");
		List<Map<String, String>> works = new ArrayList<Map<String, String>>();
		for (Map<String, String> work : store.where("works", "status", "审核通过")) {
			if (work.get("title").contains(text) || work.get("author").contains(text)) {
				works.add(work);
			}
		}
		Csv csv = new Csv("作品UID", "作品标题", "作品内容", "作品logo", "作品图像", "发布时间", "作品作者", "我的票数", "能否投票");
		for (Map<String, String> work : page(works, in)) {
			Map<String, String> row = row(server, work);
			Map<String, String> mine = myVote(store, work.get("works_uid"), user.get("uid"));
			row.put("我的票数", mine != null ? mine.get("vote_cnt") : "0");
			row.put("能否投票", mine == null && campaign.get("open").equals("Y") ? "Y" : "N");
			csv.row(row);
		}
		return new Page().attr("活动标题", campaign.get("title")).attr("活动图片", server.url(campaign.get("image")))
				.attr("活动时间", campaign.get("time")).attr("是否班主任", headmaster(user) ? "Y" : "N")
				.attr("drag_before_action_parameter", "start=" + (start(in) + PAGE)).data(csv);
	}

	private static Page auditList(SchoolServer server, Infobus in) throws Reply.Failure {
		if (!headmaster(StartFeature.user(server.getStore(), in))) {
			throw new Reply.Failure("E61", "只有校长可以审核作品");
		}
		Csv csv = new Csv("作品UID", "作品标题", "作品内容", "作品logo", "作品图像", "发布时间", "作品作者", "审核状态");
		for (Map<String, String> work : page(server.getStore().rows("works"), in)) {
			Map<String, String> row = row(server, work);
			row.put("审核状态", work.get("status"));
			csv.row(row);
		}
		return new Page().attr("drag_before_action_parameter", "start=" + (start(in) + PAGE)).data(csv);
	}

	/** 每人每个作品投一次，1 到 5 票，活动开放时才能投. */
	private static Reply vote(Store store, Infobus in) throws Reply.Failure {
		Map<String, String> user = StartFeature.user(store, in);
		Map<String, String> work = store.find("works", "works_uid", in.get("works_uid"));
		if (work == null || !work.get("status").equals("审核通过")) {
			throw new Reply.Failure("E62", "作品不存在");
		}
		if (!store.find("campaigns", "campaign", "article").get("open").equals("Y")) {
			throw new Reply.Failure("E63", "投票已结束");
		}
		if (myVote(store, work.get("works_uid"), user.get("uid")) != null) {
			throw new Reply.Failure("E64", "您已经给这个作品投过票了");
		}
		if (!in.get("vote_cnt").matches("[1-5]")) {
			throw new Reply.Failure("E65", "票数应为1到5");
		}
		Map<String, String> vote = new HashMap<String, String>();
		vote.put("works_uid", work.get("works_uid"));
		vote.put("uid", user.get("uid"));
		vote.put("vote_cnt", in.get("vote_cnt"));
		vote.put("vote_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		store.insert("works_votes", vote);
		return Reply.ok();
	}

	/** 校长审核待审核的作品：Y 通过，N 不通过. */
	private static Reply audit(Store store, Infobus in) throws Reply.Failure {
		if (!headmaster(StartFeature.user(store, in))) {
			throw new Reply.Failure("E61", "只有校长可以审核作品");
		}
		Map<String, String> work = store.find("works", "works_uid", in.get("works_uid"));
		if (work == null) {
			throw new Reply.Failure("E62", "作品不存在");
		}
		if (!work.get("status").equals("待审核")) {
			throw new Reply.Failure("E66", "该作品已经审核过了");
		}
		if (!in.get("audit_status").matches("[YN]")) {
			throw new Reply.Failure("E67", "审核结果不正确");
		}
		work.put("status", in.get("audit_status").equals("Y") ? "审核通过" : "审核不通过");
		return Reply.ok();
	}

	/** 两种列表共有的列. */
	private static Map<String, String> row(SchoolServer server, Map<String, String> work) {
		Map<String, String> row = new HashMap<String, String>();
		row.put("作品UID", work.get("works_uid"));
		row.put("作品标题", work.get("title"));
		row.put("作品内容", work.get("content"));
		row.put("作品logo", server.url(work.get("icon")));
		row.put("作品图像", work.get("image").equals("") ? "" : server.url(work.get("image")));
		row.put("发布时间", work.get("publish_time"));
		row.put("作品作者", work.get("author"));
		return row;
	}

	private static Map<String, String> myVote(Store store, String worksUid, String uid) {
		for (Map<String, String> vote : store.where("works_votes", "works_uid", worksUid)) {
			if (vote.get("uid").equals(uid)) {
				return vote;
			}
		}
		return null;
	}

	private static boolean headmaster(Map<String, String> user) {
		return user.get("role").equals("headmaster");
	}

	/** action_parameter 的 start（下一页的 drag_before_action_parameter 带着它）起的一页. */
	private static List<Map<String, String>> page(List<Map<String, String>> rows, Infobus in) {
		int start = Math.min(start(in), rows.size());
		return rows.subList(start, Math.min(start + PAGE, rows.size()));
	}

	private static int start(Infobus in) {
		return in.param("start").matches("\\d+") ? Integer.parseInt(in.param("start")) : 0;
	}
}
