package com.norbemex.wisdom.teaching.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 替代学校服务器（测试用）：家校论坛。版块 ui_show bbs_show_block_list（bbs_blocks 表），
 * 版块的主题 bbs_show_subject_list（block_id=…，新的在前，每页 10 条；before= 取更早的一页，after= 取更新的），
 * 主题的帖子 bbs_show_subject_detail（subject_id=…，1 楼是主题正文，from= 从第几楼起，每页 10 条；
 * 楼里的图在第二个数据文件），发帖 bbs_new_subject、回帖 bbs_new_reply（图先上传，带回执；记进
 * bbs_subjects、bbs_replies、bbs_images 表）.
 */
class BbsFeature {
	private static final int PAGE = 10;

	static void register(final SchoolServer server) {
		server.onUIShow("bbs_show_block_list", in -> blocks(server));
		server.onUIShow("bbs_show_subject_list", in -> subjects(server, in));
		server.onUIShow("bbs_show_subject_detail", in -> detail(server, in));
		server.on("bbs_new_subject", in -> newSubject(server.getStore(), in));
		server.on("bbs_new_reply", in -> newReply(server.getStore(), in));
	}

	/** 一行 BBSBlock，点开是该版块的主题列表. */
	private static Page blocks(SchoolServer server) {
		Csv csv = new Csv("group", "icon", "title", "sub_title", "cmd", "action", "action_parameter");
		for (Map<String, String> block : server.getStore().rows("bbs_blocks")) {
			csv.row("", server.url(block.get("icon")), block.get("title"), block.get("sub_title"), "ui_show",
					"bbs_show_subject_list", "block_id=" + block.get("block_id") + "&block_name=" + block.get("title"));
		}
		return new Page().data(csv);
	}

	/** 不带 before/after 时是第一页（refresh_all=Y）；翻页后客户端只更新它收到的那个游标. */
	private static Page subjects(SchoolServer server, Infobus in) throws Reply.Failure {
		Store store = server.getStore();
		Map<String, String> block = store.find("bbs_blocks", "block_id", in.param("block_id"));
		if (block == null) {
			throw new Reply.Failure("E30", "没有这个版块");
		}
		List<Map<String, String>> all = new ArrayList<Map<String, String>>(store.where("bbs_subjects", "block_id", block.get("block_id")));
		Collections.reverse(all);
		String before = in.param("before"), after = in.param("after"), cursor = "block_id=" + block.get("block_id");
		Page result = new Page().attr("标题", block.get("title")).attr("block_id", block.get("block_id"));
		List<Map<String, String>> page;
		if (!after.equals("")) {
			page = all.subList(0, Math.max(index(all, after), 0));
			result.attr("drag_after_action_parameter", cursor + "&after=" + (page.isEmpty() ? after : page.get(0).get("subject_id")));
		} else if (!before.equals("")) {
			int start = Math.min(index(all, before) + 1, all.size());
			page = all.subList(start, Math.min(start + PAGE, all.size()));
			result.attr("drag_before_action_parameter", cursor + "&before=" + (page.isEmpty() ? before : last(page)));
		} else {
			page = all.subList(0, Math.min(PAGE, all.size()));
			result.attr("refresh_all", "Y");
			if (!page.isEmpty()) {
				result.attr("drag_before_action_parameter", cursor + "&before=" + last(page))
						.attr("drag_after_action_parameter", cursor + "&after=" + page.get(0).get("subject_id"));
			}
		}
		Csv csv = new Csv("icon", "title", "sub_title", "is_top", "is_hot", "is_essential", "cmd", "action", "action_parameter");
		for (Map<String, String> subject : page) {
			Map<String, String> author = store.find("users", "uid", subject.get("author_uid"));
			Map<String, String> row = new HashMap<String, String>(subject);
			row.put("icon", server.url(author.get("photo")));
			row.put("sub_title", author.get("name") + "  " + subject.get("publish_time") + "  回复 "
					+ store.where("bbs_replies", "subject_id", subject.get("subject_id")).size());
			row.put("cmd", "ui_show");
			row.put("action", "bbs_show_subject_detail");
			row.put("action_parameter", "subject_id=" + subject.get("subject_id"));
			csv.row(row);
		}
		return result.data(csv);
	}

	private static int index(List<Map<String, String>> subjects, String subjectId) {
		for (int i = 0; i < subjects.size(); i++) {
			if (subjects.get(i).get("subject_id").equals(subjectId)) {
				return i;
			}
		}
		return -1;
	}

	private static String last(List<Map<String, String>> page) {
		return page.get(page.size() - 1).get("subject_id");
	}

	/** D[0] 一行 BBSSubjectDetail 一楼，D[1] 一行 BBSSubjectImage 一张图；再往下拉从下一楼取. */
	private static Page detail(SchoolServer server, Infobus in) throws Reply.Failure {
		Store store = server.getStore();
		Map<String, String> subject = subject(store, in.param("subject_id"));
		int from = in.param("from").equals("") ? 1 : Integer.parseInt(in.param("from"));
		Csv posts = new Csv("publish_order", "bbs_subject", "message", "publish_time", "author_icon", "author_id", "author_name", "reply_id");
		Csv images = new Csv("publish_order", "img_screen", "img_full", "img_desc");
		int next = from;
		for (Map<String, String> post : posts(store, subject)) {
			int order = Integer.parseInt(post.get("publish_order"));
			if (order < from || order >= from + PAGE) {
				continue;
			}
			Map<String, String> author = store.find("users", "uid", post.get("author_uid"));
			posts.row(post.get("publish_order"), subject.get("title"), post.get("message"), post.get("publish_time"),
					server.url(author.get("photo")), author.get("uid"), author.get("name"), subject.get("subject_id") + "-" + order);
			for (Map<String, String> image : store.where("bbs_images", "subject_id", subject.get("subject_id"))) {
				if (image.get("publish_order").equals(post.get("publish_order"))) {
					// 小图与原图的地址要不同：客户端按地址找显示小图的 ImageView
					images.row(post.get("publish_order"), server.url(image.get("image")) + "?screen", server.url(image.get("image")), image.get("desc"));
				}
			}
			next = order + 1;
		}
		return new Page().attr("subject_id", subject.get("subject_id"))
				.attr("drag_before_action_parameter", "subject_id=" + subject.get("subject_id") + "&from=" + next)
				.data(posts).data(images);
	}

	/** 主题正文是 1 楼，其后是 bbs_replies 里的回帖. */
	private static List<Map<String, String>> posts(Store store, Map<String, String> subject) {
		List<Map<String, String>> posts = new ArrayList<Map<String, String>>();
		Map<String, String> first = new HashMap<String, String>(subject);
		first.put("publish_order", "1");
		posts.add(first);
		posts.addAll(store.where("bbs_replies", "subject_id", subject.get("subject_id")));
		return posts;
	}

	private static Map<String, String> subject(Store store, String subjectId) throws Reply.Failure {
		Map<String, String> subject = store.find("bbs_subjects", "subject_id", subjectId);
		if (subject == null) {
			throw new Reply.Failure("E31", "没有这个主题");
		}
		return subject;
	}

	/** 新主题记在版块末尾（最新），它的图是 1 楼的图. */
	private static Reply newSubject(Store store, Infobus in) throws Reply.Failure {
		Map<String, String> user = StartFeature.user(store, in);
		if (store.find("bbs_blocks", "block_id", in.get("block_id")) == null) {
			throw new Reply.Failure("E30", "没有这个版块");
		}
		List<String> files = uploads(store, in);
		Map<String, String> subject = new HashMap<String, String>();
		subject.put("subject_id", store.nextId("bs-"));
		subject.put("block_id", in.get("block_id"));
		subject.put("title", in.get("subject"));
		subject.put("message", in.get("message"));
		subject.put("author_uid", user.get("uid"));
		subject.put("publish_time", now());
		store.insert("bbs_subjects", subject);
		images(store, in, files, subject.get("subject_id"), 1);
		return Reply.ok();
	}

	/** 回帖是下一楼. */
	private static Reply newReply(Store store, Infobus in) throws Reply.Failure {
		Map<String, String> user = StartFeature.user(store, in);
		Map<String, String> subject = subject(store, in.get("subject_id"));
		List<String> files = uploads(store, in);
		int order = posts(store, subject).size() + 1;
		Map<String, String> reply = new HashMap<String, String>();
		reply.put("subject_id", subject.get("subject_id"));
		reply.put("publish_order", String.valueOf(order));
		reply.put("author_uid", user.get("uid"));
		reply.put("message", in.get("message"));
		reply.put("publish_time", now());
		store.insert("bbs_replies", reply);
		images(store, in, files, subject.get("subject_id"), order);
		return Reply.ok();
	}

	/** 获取 image_list 里每个回执对应的上传文件. */
	private static List<String> uploads(Store store, Infobus in) throws Reply.Failure {
		List<String> files = new ArrayList<String>();
		for (String receipt : in.all("upload_receipt")) {
			if (store.uploadedFile(receipt) == null) {
				throw new Reply.Failure("E32", "图片上传回执无效");
			}
			files.add(store.uploadedFile(receipt));
		}
		return files;
	}

	private static void images(Store store, Infobus in, List<String> files, String subjectId, int order) {
		for (int i = 0; i < files.size(); i++) {
			Map<String, String> image = new HashMap<String, String>();
			image.put("subject_id", subjectId);
			image.put("publish_order", String.valueOf(order));
			image.put("image", files.get(i));
			image.put("desc", in.all("upload_image_desc").size() > i ? in.all("upload_image_desc").get(i) : "");
			store.insert("bbs_images", image);
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
