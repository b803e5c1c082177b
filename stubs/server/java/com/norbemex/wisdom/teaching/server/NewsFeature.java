package com.norbemex.wisdom.teaching.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 替代学校服务器（测试用）：教育资讯。栏目列表 news_show_block_list 与 scnews_show_block_list 列出
 * news_blocks 表里 school_id（教育资讯为空）相同的栏目，点开是该栏目的新闻列表；教育新闻
 * news_show_subject_list 与校园新闻 scnews_show_subject_list 列出 news 表里 block_id 与 school_id（教育新闻为空）都相同的新闻，置顶的在前，再按发布时间新的在前，
 * 每页 PAGE 条，drag_before_* 取下一页；详情 news_show_subject_detail / scnews_show_subject_detail
 * 每看一次点击数加一，图片在 news_images 表；校园概况 scsummary_block_list 给出 summary_pages 表里
 * 该校的页面；选择学校 scsummary_switch_school_list 按地区列出 summary_schools 表里的学校；老师录的视频发成
 * 资讯 ngnews_publish，记作本校的校园新闻，答回 news_uid.
 */
class NewsFeature {
	private static final int PAGE = 3;

	static void register(final SchoolServer server) {
		server.onUIShow("news_show_block_list", in -> blocks(server, in, "news_show_subject_list"));
		server.onUIShow("scnews_show_block_list", in -> blocks(server, in, "scnews_show_subject_list"));
		server.onUIShow("news_show_subject_list", in -> list(server, in, "news_show_subject_detail"));
		server.onUIShow("scnews_show_subject_list", in -> list(server, in, "scnews_show_subject_detail"));
		server.onUIShow("news_show_subject_detail", in -> detail(server, in, false));
		server.onUIShow("scnews_show_subject_detail", in -> detail(server, in, true));
		server.onUIShow("scsummary_block_list", in -> summary(server, in));
		server.onUIShow("scsummary_switch_school_list", in -> schools(server));
		server.on("ngnews_publish", in -> publish(server.getStore(), in));
	}

	/** 栏目（EduBlock），参数带上栏目与学校，新闻列表按它取新闻. */
	private static Page blocks(SchoolServer server, Infobus in, String listAction) {
		String school = in.param("school_id");
		Csv csv = new Csv("group", "icon", "title", "sub_title", "cmd", "action", "action_parameter");
		for (Map<String, String> block : server.getStore().where("news_blocks", "school_id", school)) {
			csv.row("", "", block.get("title"), "", "ui_show", listAction,
					(school.equals("") ? "" : "school_id=" + school + "&") + "block_id=" + block.get("block_id")
							+ "&block_name=" + block.get("title"));
		}
		return new Page().general("缓存时长", "0").data(csv);
	}

	/** 一页 EduSubject，从第 start 条起；第一页让客户端换掉整个列表，以后的页接在后面. */
	private static Page list(SchoolServer server, Infobus in, String detailAction) {
		List<Map<String, String>> news = new ArrayList<Map<String, String>>();
		for (Map<String, String> item : server.getStore().where("news", "block_id", in.param("block_id"))) {
			if (item.get("school_id").equals(in.param("school_id"))) {
				news.add(item);
			}
		}
		news.sort((a, b) -> (b.get("is_top") + b.get("publish_time")).compareTo(a.get("is_top") + a.get("publish_time")));
		int start = in.param("start").equals("") ? 0 : Integer.parseInt(in.param("start"));
		Csv csv = new Csv("icon", "title", "sub_title", "subject_id", "source", "publish_time", "ticks", "is_top",
				"cmd", "action", "action_parameter");
		for (Map<String, String> item : news.subList(Math.min(start, news.size()), Math.min(start + PAGE, news.size()))) {
			Map<String, String> row = new HashMap<String, String>(item);
			row.put("icon", server.url(item.get("icon")));
			row.put("subject_id", item.get("news_id"));
			row.put("cmd", "ui_show");
			row.put("action", detailAction);
			row.put("action_parameter", "news_id=" + item.get("news_id"));
			csv.row(row);
		}
		return new Page().general("缓存时长", "0")
				.attr("refresh_all", start == 0 ? "Y" : "N")
				.attr("drag_before_cmd", "ui_show")
				.attr("drag_before_action", in.get("action"))
				.attr("drag_before_action_parameter", "block_id=" + in.param("block_id") + "&start=" + (start + PAGE)
						+ "&block_name=" + in.param("block_name"))
				.data(csv);
	}

	/** 新闻详情；校园新闻有 bar 图的那张在顶部显示它（img_bar，2:1 的大图）. */
	private static Page detail(SchoolServer server, Infobus in, boolean school) throws Reply.Failure {
		Store store = server.getStore();
		Map<String, String> news = store.find("news", "news_id", in.param("news_id"));
		if (news == null || !news.get("school_id").equals(in.param("school_id"))) {
			throw new Reply.Failure("E61", "新闻不存在");
		}
		news.put("ticks", String.valueOf(Integer.parseInt(news.get("ticks")) + 1));
		Csv csv = school ? new Csv("order_no", "img_screen", "img_full", "img_desc", "img_bar")
				: new Csv("order_no", "img_screen", "img_full", "img_desc");
		for (Map<String, String> image : store.where("news_images", "news_id", news.get("news_id"))) {
			Map<String, String> row = new HashMap<String, String>(image);
			row.put("img_screen", server.url(image.get("image")));
			row.put("img_full", server.url(image.get("image")));
			row.put("img_bar", image.get("bar").equals("") ? "" : server.url(image.get("bar")));
			csv.row(row);
		}
		return new Page().general("缓存时长", "0")
				.attr("新闻标题", news.get("title"))
				.attr("来源", news.get("source"))
				.attr("发布时间", news.get("publish_time"))
				.attr("浏览次数", news.get("ticks"))
				.attr("正文", news.get("content"))
				.data(csv);
	}

	/** 老师发的资讯，来源是老师. */
	private static Reply publish(Store store, Infobus in) throws Reply.Failure {
		Map<String, String> teacher = StartFeature.user(store, in);
		Map<String, String> news = new LinkedHashMap<String, String>();
		news.put("news_id", store.nextId("e"));
		news.put("school_id", teacher.get("school_id"));
		news.put("block_id", "xyxw");
		news.put("title", in.get("title"));
		news.put("sub_title", "");
		news.put("source", teacher.get("name"));
		news.put("publish_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		news.put("ticks", "0");
		news.put("is_top", "N");
		news.put("icon", "");
		news.put("content", in.get("content_text"));
		store.insert("news", news);
		return Reply.ok().put("news_uid", news.get("news_id")).put("pop_message", "资讯已发布");
	}

	/** 所选学校的概况页面（标题与页面地址），和“切换学校”要发的请求. */
	private static Page summary(SchoolServer server, Infobus in) throws Reply.Failure {
		Store store = server.getStore();
		Map<String, String> school = store.find("schools", "school_id", in.param("school_id"));
		if (school == null) {
			throw new Reply.Failure("E62", "学校不存在");
		}
		Csv csv = new Csv("title", "content_page_url");
		for (Map<String, String> page : store.where("summary_pages", "school_id", school.get("school_id"))) {
			csv.row(page.get("title"), server.url(page.get("page")));
		}
		return new Page().general("缓存时长", "0")
				.attr("标题", school.get("school_name"))
				.attr("切换学校_cmd", "ui_show")
				.attr("切换学校_action", "scsummary_switch_school_list")
				.attr("切换学校_action_parameter", "")
				.data(csv);
	}

	/** 可选的学校，带地区与学校图片. */
	private static Page schools(SchoolServer server) {
		Store store = server.getStore();
		Csv csv = new Csv("image_url", "school_name", "school_id", "area_id", "area_name");
		for (Map<String, String> school : store.rows("summary_schools")) {
			Map<String, String> row = new HashMap<String, String>(school);
			row.put("image_url", server.url(school.get("image")));
			row.put("school_name", store.find("schools", "school_id", school.get("school_id")).get("school_name"));
			csv.row(row);
		}
		return new Page().general("缓存时长", "0").attr("标题", "选择学校").data(csv);
	}
}
