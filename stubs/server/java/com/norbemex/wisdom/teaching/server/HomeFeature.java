package com.norbemex.wisdom.teaching.server;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 替代学校服务器（测试用）：首页 ui_show show_home_page，按 layout_id 给出 tiles 表里该页的格子；
 * 切换班级课程 user_switch_teacher_class_course（switch_to_teacher_uid 是 teaching 表里我的一行）.
 */
class HomeFeature {
	static void register(final SchoolServer server) {
		server.onUIShow("show_home_page", in -> homePage(server, in));
		server.on("user_switch_teacher_class_course", in -> switchClass(server, in));
	}

	/** 一行 MainUIData：image 是 tiles 表里文件名的地址，action_parameter 是 .html 文件名时也换成它的地址. */
	private static Page homePage(SchoolServer server, Infobus in) throws Reply.Failure {
		List<Map<String, String>> tiles = server.getStore().where("tiles", "layout_id", in.param("layout_id"));
		if (tiles.isEmpty()) {
			throw new Reply.Failure("E05", "没有这个首页：" + in.param("layout_id"));
		}
		Csv csv = new Csv("image", "image_width", "image_height", "area_id", "width_weight",
				"cmd", "action", "action_parameter", "row", "col", "title");
		for (Map<String, String> tile : tiles) {
			Map<String, String> row = new HashMap<String, String>(tile);
			row.put("image", server.url(tile.get("image")));
			if (tile.get("action_parameter").matches("[\\w-]+\\.html")) {
				row.put("action_parameter", server.url(tile.get("action_parameter")));
			}
			csv.row(row);
		}
		return new Page().data(csv);
	}

	/** 答出该班级课程的身份（同登录），此后客户端的请求头带新的班级. */
	private static Reply switchClass(SchoolServer server, Infobus in) throws Reply.Failure {
		Map<String, String> user = StartFeature.user(server.getStore(), in);
		Map<String, String> teaching = server.getStore().find("teaching", "teacher_uid", in.get("switch_to_teacher_uid"));
		if (teaching == null || !teaching.get("uid").equals(user.get("uid"))) {
			throw new Reply.Failure("E06", "您没有任教这个班级");
		}
		return StartFeature.identity(server, user, teaching);
	}
}
