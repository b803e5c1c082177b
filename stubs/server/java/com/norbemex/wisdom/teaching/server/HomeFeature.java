package com.norbemex.wisdom.teaching.server;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 替代学校服务器（测试用）：首页 ui_show show_home_page，按 layout_id 给出 tiles 表里该页的格子.
 */
class HomeFeature {
	static void register(final SchoolServer server) {
		server.onUIShow("show_home_page", in -> homePage(server, in));
	}

	/** 一行 MainUIData：image 是 tiles 表里文件名的地址. */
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
			// 网页格子的页面在 data/files 里时给出它的地址
			if (tile.get("action_parameter").endsWith(".html")) {
				row.put("action_parameter", server.url(tile.get("action_parameter")));
			}
			csv.row(row);
		}
		return new Page().data(csv);
	}
}
