package com.norbemex.wisdom.teaching.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 替代学校服务器（测试用）：班级相册与个人相册。ui_show jxt_cphoto_album_list 给出相册、照片、评论三个数据文件
 * （请求头 yc_dept_id 班级的相册；action_parameter 带 user_uid 时是该用户的相册；before、after 按相册分页），
 * 以及发布相册、删除相册、删除照片、点赞与评论、删除评论；ui_show cphoto_rank_praise_query 是相册获赞排行.
 */
class AlbumFeature {
	private static final int PAGE_SIZE = 10;

	static void register(final SchoolServer server) {
		final Store store = server.getStore();
		server.onUIShow("jxt_cphoto_album_list", in -> albumList(server, in));
		server.onUIShow("cphoto_rank_praise_query", in -> ranking(server, in));
		server.on("jxt_cphoto_album_create", in -> createAlbum(store, in));
		server.on("jxt_cphoto_album_delete", in -> {
			Map<String, String> album = ownAlbum(store, in);
			synchronized (store) {
				store.rows("albums").remove(album);
				store.rows("album_photos").removeIf(row -> row.get("photoalbum_uid").equals(album.get("photoalbum_uid")));
				store.rows("album_comments").removeIf(row -> row.get("photoalbum_uid").equals(album.get("photoalbum_uid")));
			}
			return Reply.ok();
		});
		server.on("jxt_cphoto_picture_delete", in -> {
			ownAlbum(store, in);
			Map<String, String> photo = store.find("album_photos", "picture_uid", in.get("picture_uid"));
			if (photo == null || !photo.get("photoalbum_uid").equals(in.get("photoalbum_uid"))) {
				throw new Reply.Failure("E28", "照片不存在");
			}
			synchronized (store) {
				store.rows("album_photos").remove(photo);
			}
			return Reply.ok();
		});
		server.on("jxt_cphoto_album_comment_create", in -> createComment(store, in));
		server.on("jxt_cphoto_album_comment_delete", in -> {
			Map<String, String> comment = store.find("album_comments", "comment_uid", in.get("comment_uid"));
			if (comment == null) {
				throw new Reply.Failure("E26", "评论不存在");
			}
			if (!comment.get("from_user_uid").equals(StartFeature.user(store, in).get("uid"))) {
				throw new Reply.Failure("E27", "只能删除自己的评论");
			}
			synchronized (store) {
				store.rows("album_comments").remove(comment);
			}
			return Reply.ok();
		});
	}

	/** 一页相册，新的在前；before 取该相册之后（更早）的，after 取该相册之前（更新）的. */
	private static Page albumList(SchoolServer server, Infobus in) throws Reply.Failure {
		Store store = server.getStore();
		Map<String, String> viewer = StartFeature.user(store, in);
		String ownerUid = in.param("user_uid");
		Map<String, String> owner = ownerUid.equals("") ? viewer : store.find("users", "uid", ownerUid);
		if (owner == null) {
			throw new Reply.Failure("E20", "用户不存在");
		}
		List<Map<String, String>> albums = ownerUid.equals("") ? store.where("albums", "dept_id", in.get("yc_dept_id"))
				: store.where("albums", "user_uid", ownerUid);
		// 按发布时间从新到旧，同一时间后发布的在前
		List<Map<String, String>> sorted = new ArrayList<Map<String, String>>();
		for (int i = albums.size() - 1; i >= 0; i--) {
			sorted.add(albums.get(i));
		}
		sorted.sort((a, b) -> b.get("create_time").compareTo(a.get("create_time")));
		int from = 0, to = Math.min(sorted.size(), PAGE_SIZE);
		if (!in.param("before").equals("")) {
			from = indexOf(sorted, in.param("before")) + 1;
			to = from == 0 ? 0 : Math.min(sorted.size(), from + PAGE_SIZE);
		} else if (!in.param("after").equals("")) {
			to = Math.max(indexOf(sorted, in.param("after")), 0);
		}
		List<Map<String, String>> pageAlbums = sorted.subList(from, to);

		Csv albumCsv = new Csv("user_head_icon", "user_name", "photoalbum_uid", "photoalbum_desc", "can_be_del",
				"praise_count", "comment_count", "user_uid", "create_time");
		Csv photoCsv = new Csv("photoalbum_uid", "picture_big", "picture_icon", "picture_small",
				"picture_small_height", "picture_small_width", "picture_uid");
		// 读取方按 to_userr_uid 这个列名取被回复人的 uid
		Csv commentCsv = new Csv("photoalbum_uid", "comment_uid", "from_user_uid", "from_user_name", "to_userr_uid",
				"to_user_name", "comment_type", "comment_context", "can_be_del", "cmd", "action_parameter");
		for (Map<String, String> album : pageAlbums) {
			String albumUid = album.get("photoalbum_uid");
			Map<String, String> user = store.find("users", "uid", album.get("user_uid"));
			List<Map<String, String>> comments = store.where("album_comments", "photoalbum_uid", albumUid);
			int praises = praiseCount(comments);
			Map<String, String> row = new HashMap<String, String>(album);
			row.put("user_head_icon", photo(server, user));
			row.put("user_name", user.get("name"));
			row.put("can_be_del", yes(album.get("user_uid").equals(viewer.get("uid"))));
			row.put("praise_count", String.valueOf(praises));
			row.put("comment_count", String.valueOf(comments.size() - praises));
			albumCsv.row(row);
			for (Map<String, String> photo : store.where("album_photos", "photoalbum_uid", albumUid)) {
				String url = server.url(photo.get("picture"));
				photoCsv.row(albumUid, url, url, url, "", "", photo.get("picture_uid"));
			}
			for (Map<String, String> comment : comments) {
				Map<String, String> toUser = store.find("users", "uid", comment.get("to_user_uid"));
				commentCsv.row(albumUid, comment.get("comment_uid"), comment.get("from_user_uid"),
						store.find("users", "uid", comment.get("from_user_uid")).get("name"), comment.get("to_user_uid"),
						toUser == null ? "" : toUser.get("name"), comment.get("comment_type"), comment.get("comment_context"),
						yes(comment.get("from_user_uid").equals(viewer.get("uid"))), "", "");
			}
		}

		Page page = new Page().general("缓存时长", "600").general("时长单位", "秒")
				.attr("album_cover", server.url("34495e.png")).attr("user_head_icon", photo(server, owner))
				.attr("user_name", owner.get("name"));
		String base = ownerUid.equals("") ? "" : "user_uid=" + ownerUid + "&";
		if (ownerUid.equals("")) {
			Map<String, String> dept = store.find("depts", "dept_id", in.get("yc_dept_id"));
			page.attr("标题", dept == null ? "班级相册" : dept.get("dept_name") + "相册");
			rank(store, albums, viewer.get("uid"), page);
		} else {
			page.attr("标题", owner.get("name") + "的相册");
		}
		if (to < sorted.size() && to > 0) {
			page.attr("drag_before_cmd", "ui_show").attr("drag_before_action", "jxt_cphoto_album_list")
					.attr("drag_before_action_parameter", base + "before=" + sorted.get(to - 1).get("photoalbum_uid"));
		}
		String newest = !pageAlbums.isEmpty() ? pageAlbums.get(0).get("photoalbum_uid") : in.param("after");
		if (!newest.equals("")) {
			page.attr("drag_after_cmd", "ui_show").attr("drag_after_action", "jxt_cphoto_album_list")
					.attr("drag_after_action_parameter", base + "after=" + newest);
		}
		return page.data(albumCsv).data(photoCsv).data(commentCsv);
	}

	/** 我的相册在本班得到的赞数和名次（按每人相册得到的赞数）. */
	private static void rank(Store store, List<Map<String, String>> albums, String viewerUid, Page page) {
		Map<String, Integer> praises = new HashMap<String, Integer>();
		praises.put(viewerUid, 0);
		for (Map<String, String> album : albums) {
			int n = praiseCount(store.where("album_comments", "photoalbum_uid", album.get("photoalbum_uid")));
			praises.merge(album.get("user_uid"), n, Integer::sum);
		}
		int mine = praises.get(viewerUid);
		page.attr("praise_rank_title", "我的获赞：" + mine).attr("praise_rank_sub_title", "排名：第" + place(praises, mine) + "名");
	}

	/** 获赞数为 n 的名次：比它多的个数加一，同数同名次. */
	private static int place(Map<String, Integer> praises, int n) {
		int place = 1;
		for (int other : praises.values()) {
			if (other > n) {
				place++;
			}
		}
		return place;
	}

	/**
	 * 相册获赞排行：rank_type 为 student（家长发的相册算孩子的）、teacher、dept（班级）或 school，
	 * 按相册得到的赞数从多到少，只排发过相册的.
	 */
	private static Page ranking(SchoolServer server, Infobus in) throws Reply.Failure {
		Store store = server.getStore();
		String schoolId = StartFeature.user(store, in).get("school_id"), type = in.param("rank_type");
		Map<String, Integer> praises = new HashMap<String, Integer>();
		Map<String, String[]> rows = new HashMap<String, String[]>();
		List<String> keys = new ArrayList<String>();
		for (Map<String, String> album : store.rows("albums")) {
			Map<String, String> user = store.find("users", "uid", album.get("user_uid"));
			if (user.get("role").equals("parent")) {
				user = store.find("users", "uid", user.get("child_uid"));
			}
			Map<String, String> dept = store.find("depts", "dept_id", album.get("dept_id"));
			Map<String, String> school = store.find("schools", "school_id", user.get("school_id"));
			String[] row;
			if (type.equals("school")) {
				row = new String[] { school.get("school_id"), "", school.get("school_name"), "" };
			} else if (!user.get("school_id").equals(schoolId)) {
				continue;
			} else if (type.equals("dept")) {
				row = new String[] { dept.get("dept_id"), "", dept.get("dept_name"), school.get("school_name") };
			} else if (user.get("role").equals(type)) {
				row = new String[] { user.get("uid"), photo(server, user), user.get("name"),
						type.equals("student") ? dept.get("dept_name") : school.get("school_name") };
			} else {
				continue;
			}
			if (!rows.containsKey(row[0])) {
				keys.add(row[0]);
				rows.put(row[0], row);
			}
			int n = praiseCount(store.where("album_comments", "photoalbum_uid", album.get("photoalbum_uid")));
			praises.merge(row[0], n, Integer::sum);
		}
		keys.sort((a, b) -> praises.get(b) - praises.get(a));
		Csv csv = new Csv("rank_icon", "rank_pos", "head_icon", "title", "sub_title", "praise_count");
		for (String key : keys) {
			String[] row = rows.get(key);
			csv.row("", String.valueOf(place(praises, praises.get(key))), row[1], row[2], row[3], String.valueOf(praises.get(key)));
		}
		return new Page().general("缓存时长", "600").general("时长单位", "秒").attr("标题", "相册获赞排行")
				.attr("活动规则图", server.url("f5b041.png")).attr("活动规则跳转url", server.url("album_rule.html")).data(csv);
	}

	/** 发布相册：每张照片是一个上传回执. */
	private static Reply createAlbum(Store store, Infobus in) throws Reply.Failure {
		Map<String, String> user = StartFeature.user(store, in);
		if (in.all("upload_receipt").isEmpty()) {
			throw new Reply.Failure("E21", "请选择要发布的照片");
		}
		List<String> files = new ArrayList<String>();
		for (String receipt : in.all("upload_receipt")) {
			String file = store.uploadedFile(receipt);
			if (file == null) {
				throw new Reply.Failure("E22", "照片没有上传成功，请重新发布");
			}
			files.add(file);
		}
		Map<String, String> album = new HashMap<String, String>();
		album.put("photoalbum_uid", store.nextId("album"));
		album.put("user_uid", user.get("uid"));
		album.put("dept_id", in.get("yc_dept_id"));
		album.put("photoalbum_desc", in.get("photoalbum_desc"));
		album.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		store.insert("albums", album);
		for (String file : files) {
			Map<String, String> photo = new HashMap<String, String>();
			photo.put("picture_uid", store.nextId("pic"));
			photo.put("photoalbum_uid", album.get("photoalbum_uid"));
			photo.put("picture", file);
			store.insert("album_photos", photo);
		}
		return Reply.ok();
	}

	/** 点赞（每人一次）或评论、回复. */
	private static Reply createComment(Store store, Infobus in) throws Reply.Failure {
		Map<String, String> user = StartFeature.user(store, in);
		album(store, in);
		String type = in.get("comment_type");
		if (type.equals("praise")) {
			for (Map<String, String> comment : store.where("album_comments", "photoalbum_uid", in.get("photoalbum_uid"))) {
				if (comment.get("comment_type").equals("praise") && comment.get("from_user_uid").equals(user.get("uid"))) {
					throw new Reply.Failure("E24", "已经赞过了");
				}
			}
		} else if (in.get("comment_context").trim().equals("")) {
			throw new Reply.Failure("E25", "评论内容不能为空");
		}
		Map<String, String> comment = new HashMap<String, String>();
		comment.put("comment_uid", store.nextId("cm"));
		comment.put("photoalbum_uid", in.get("photoalbum_uid"));
		comment.put("from_user_uid", user.get("uid"));
		comment.put("to_user_uid", in.get("to_user_uid"));
		comment.put("comment_type", type);
		comment.put("comment_context", in.get("comment_context"));
		store.insert("album_comments", comment);
		return Reply.ok();
	}

	/** 获取请求里的相册. */
	private static Map<String, String> album(Store store, Infobus in) throws Reply.Failure {
		Map<String, String> album = store.find("albums", "photoalbum_uid", in.get("photoalbum_uid"));
		if (album == null) {
			throw new Reply.Failure("E20", "相册不存在");
		}
		return album;
	}

	/** 获取请求里自己发布的相册. */
	private static Map<String, String> ownAlbum(Store store, Infobus in) throws Reply.Failure {
		Map<String, String> album = album(store, in);
		if (!album.get("user_uid").equals(StartFeature.user(store, in).get("uid"))) {
			throw new Reply.Failure("E23", "只能删除自己的相册");
		}
		return album;
	}

	private static int indexOf(List<Map<String, String>> albums, String albumUid) {
		for (int i = 0; i < albums.size(); i++) {
			if (albums.get(i).get("photoalbum_uid").equals(albumUid)) {
				return i;
			}
		}
		return -1;
	}

	private static int praiseCount(List<Map<String, String>> comments) {
		int n = 0;
		for (Map<String, String> comment : comments) {
			if (comment.get("comment_type").equals("praise")) {
				n++;
			}
		}
		return n;
	}

	private static String photo(SchoolServer server, Map<String, String> user) {
		return user.get("photo").equals("") ? "" : server.url(user.get("photo"));
	}

	private static String yes(boolean b) {
		return b ? "Y" : "N";
	}
}
